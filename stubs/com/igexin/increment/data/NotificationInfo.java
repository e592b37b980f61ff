// Stand-in for the Getui increment module's notification info: the report text sent when a download succeeds.
package com.igexin.increment.data;

public class NotificationInfo {

    private final String reportInfo;

    public NotificationInfo(String reportInfo) {
        this.reportInfo = reportInfo;
    }

    public String getReportInfo() {
        return reportInfo;
    }
}
