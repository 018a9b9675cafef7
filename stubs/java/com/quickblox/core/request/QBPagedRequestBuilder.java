// Stand-in for the QuickBlox SDK's QBPagedRequestBuilder: which page of a user list to get; the
// SDK's default is the first page of 10.
package com.quickblox.core.request;

public class QBPagedRequestBuilder {
    /**
     * Fixed at page 1 of 10 with no setters, unlike the SDK's builder.
     */
    private final int page = 1;
    private final int perPage = 10;

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }
}
