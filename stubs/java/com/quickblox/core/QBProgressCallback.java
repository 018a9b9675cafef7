// Stand-in for the QuickBlox SDK's QBProgressCallback: percent done of a file transfer, on the
// main thread, ending at 100.
package com.quickblox.core;

public interface QBProgressCallback {

    void onProgressUpdate(int progress);
}
