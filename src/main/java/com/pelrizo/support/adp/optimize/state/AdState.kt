package com.pelrizo.support.adp.optimize.state

/**
 * Download task states; state is the code stored in the database and read back by
 * AdRecordManager.changeState.
 */
enum class AdState(val state: String) {
    /**
     * Rows keep these codes as text, so changing a code strands rows already saved.
     */
    PREPA_DOWNLOAD("0"),
    DOWNLOAD_END("1"),
    INSTALL_END("2"),
    OPEN_END("3"),
    KEEP_USER("4"),
    NORMAL_END("5"),
    ERROR_END("6")
}
