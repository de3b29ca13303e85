/*
 * Declares starting the reports of a package by its name and stopping them with one boolean flag.
 */
package app.zenvario.report;

/**
 * Starts and stops the reports of a package.
 */
public interface ReportControl {
    void startReport(String pkg);

    void stopReport(boolean offlineOriginActive);
}
