/*
 * A plain stand-in for starting the app on a device, for a person to try it: `mvn -q test -Dtest=AppRun
 * [-Dsteps='tap:tv_xyyou_agree;type:id=text;back']`. It starts the backend stand-in, launches the app through
 * AppDriver, prints the screen, applies each step (tap:<id>, tap:<id>=<text shown on it>, type:<id>=<text>, back,
 * wait:<ms>) and prints the screen after it, then writes target/screen.png. Not a test of the app: the name keeps
 * it out of the default test run.
 */
package stub.run;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    // the app's Application reaches the backend while Robolectric makes it, before the test method
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StubServer.stop();
    }

    @Test
    public void run() throws Exception {
        AppDriver app = AppDriver.launch();
        System.out.println(app.screen());
        File png = new File("target/screen.png");
        try {
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                System.out.println("> " + step);
                String arg = step.substring(step.indexOf(':') + 1);
                int eq = arg.indexOf('=');
                if (step.startsWith("tap:")) {
                    app.tap(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? null : arg.substring(eq + 1));
                } else if (step.startsWith("type:") && eq > 0) {
                    app.type(arg.substring(0, eq), arg.substring(eq + 1));
                } else if (step.equals("back")) {
                    app.back();
                } else if (step.startsWith("wait:")) {
                    app.advance(Long.parseLong(arg));
                } else {
                    throw new IllegalArgumentException("unknown step " + step + " (tap:<id>, tap:<id>=<text>, type:<id>=<text>, back, wait:<ms>)");
                }
                System.out.println(app.screen());
            }
        } finally {
            app.saveScreen(png);
        }
        System.out.println("screen written to " + png);
    }
}
