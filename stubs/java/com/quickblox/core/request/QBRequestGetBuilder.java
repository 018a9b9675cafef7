// Stand-in for the QuickBlox SDK's QBRequestGetBuilder: the filters of a list request; none are
// set by the app, so it carries nothing.
package com.quickblox.core.request;

public class QBRequestGetBuilder {
}
