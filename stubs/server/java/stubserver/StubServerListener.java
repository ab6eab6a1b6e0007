// Part of the stand-in backend (see StubServer): a JUnit listener, registered with surefire, that
// starts the server before the first test, so the app's Application already finds the
// online-config setting pointing at it.
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }
}
