package com.server.auditor.ssh.client.app;

/**
 * The Application each test runs with (Robolectric takes Test + the manifest's Application name from
 * the test classes): the test's own sync ends with it, so none outlives the test and writes while
 * the next one starts.
 */
public class TestTermiusApplication extends TermiusApplication {

    @Override
    public void onTerminate() {
        AppRegistry.INSTANCE.stopSync();
        super.onTerminate();
    }
}
