/*
 * Callback through which init fills a fresh options object before validating and storing it.
 */
package com.renvivex.studystation.library.sharedlogin;

public interface StudyStationSharedLoginConfiguration {

    void configure(StudyStationSharedLoginOptions options);

}
