/*
 * A plain stand-in for starting the app on a device, for a person to try it: `mvn -q test -Dtest=AppRun
 * [-Dsteps='tap:tv_xyyou_agree;type:id=text;back'] [-Dsim=46011:18900000008] [-Dinstalled=com.xy.mobiletoken]
 * [-Dplatform=file.json] [-Dpublish=2:game.apk] [-Dzips=folder]`. It sets up the platform (the backend stand-in's
 * data, a newer game package, the zip server's files) and the device (SIM, installed apps, downloads that move on
 * as time passes), launches the app through AppDriver, prints the screen, applies each step as a person would (a
 * wall-clock second at least between two) and prints the screen after it, then writes target/screen.png. The
 * README lists the steps. Not a test of the app: the name keeps it out of the default test run.
 */
package stub.run;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.GameShell;
import stub.server.Platform;
import stub.server.StubServer;
import stub.server.Update;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Downloads.class)
public class AppRun {
    /** The app's time a download takes (ms). */
    private static final long DOWNLOAD_MS = 5000;
    /** A person's pace: the wall-clock time at least between two steps (ms). */
    private static final long PACE_MS = 1000;
    private static final String STEPS = "tap:<id>, tap:<id>=<text>, type:<id>=<text>, back, wait:<ms>, game:<name>=<message>, "
            + "home, reopen, restart, touch:<id>, drag:<id>=x1,y1,x2,y2,..., shake, page:<id>=<method>";

    // the app's Application reaches the backend while Robolectric makes it, before the test method
    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("platform") != null) {
            Platform.use(Paths.get(System.getProperty("platform")));
        }
        StubServer.start();
        String publish = System.getProperty("publish");
        if (publish != null) {
            int colon = publish.indexOf(':');
            Update.publishGame(Integer.parseInt(publish.substring(0, colon)), Files.readAllBytes(Paths.get(publish.substring(colon + 1))));
        }
        if (System.getProperty("zips") != null) {
            GameShell.serveFiles(Paths.get(System.getProperty("zips")));
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StubServer.stop();
    }

    @Test
    public void run() throws Exception {
        String sim = System.getProperty("sim");
        if (sim != null) {
            AppDriver.sim(sim.substring(0, sim.indexOf(':')), sim.substring(sim.indexOf(':') + 1));
        }
        for (String pkg : System.getProperty("installed", "").split(",")) {
            if (!pkg.trim().isEmpty()) {
                AppDriver.install(pkg.trim());
            }
        }
        Downloads.takes = DOWNLOAD_MS;
        AppDriver app = AppDriver.launch();
        android.util.DisplayMetrics dm = org.robolectric.RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        System.out.println("a " + dm.widthPixels + "x" + dm.heightPixels + " px screen\n" + app.screen());
        File png = new File("target/screen.png");
        try {
            long last = System.currentTimeMillis();
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                Thread.sleep(Math.max(0, last + PACE_MS - System.currentTimeMillis()));
                System.out.println("> " + step);
                String arg = step.substring(step.indexOf(':') + 1);
                int eq = arg.indexOf('=');
                String name = eq < 0 ? arg : arg.substring(0, eq), value = eq < 0 ? null : arg.substring(eq + 1);
                if (step.startsWith("tap:")) {
                    app.tap(name, value);
                } else if (step.startsWith("type:") && value != null) {
                    app.type(name, read(value));
                } else if (step.equals("back")) {
                    app.back();
                } else if (step.startsWith("wait:")) {
                    Thread.sleep(Long.parseLong(arg));
                    app.advance(Long.parseLong(arg));
                } else if (step.startsWith("game:")) {
                    if (!app.game(name, value == null ? "" : value)) {
                        System.out.println("nothing is registered under " + name + " on the game's bridge");
                    }
                } else if (step.equals("home")) {
                    app.home();
                } else if (step.equals("reopen")) {
                    app.reopen();
                } else if (step.equals("restart")) {
                    app.restart();
                } else if (step.startsWith("touch:")) {
                    app.touch(name);
                } else if (step.startsWith("drag:") && value != null) {
                    String[] xy = value.split(",");
                    int[] points = new int[xy.length];
                    for (int i = 0; i < xy.length; i++) {
                        points[i] = Integer.parseInt(xy[i].trim());
                    }
                    app.drag(name, points);
                } else if (step.equals("shake")) {
                    app.shake();
                } else if (step.startsWith("page:") && value != null) {
                    app.page(name, value);
                } else {
                    throw new IllegalArgumentException("unknown step " + step + " (" + STEPS + ")");
                }
                System.out.println(app.screen());
                last = System.currentTimeMillis();
            }
        } finally {
            app.saveScreen(png);
        }
        System.out.println("screen written to " + png);
    }

    /**
     * What the player types, with what they read on their phone put in: {sms:<phone>} the last code the platform
     * texted to that phone, {token:<account>} the dynamic code that account's token app shows.
     */
    private static String read(String typed) {
        Matcher m = Pattern.compile("\\{(sms|token):([^}]*)\\}").matcher(typed);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String[] sms = Platform.smsCodes.get(m.group(2));
            Platform.Account account = Platform.accounts.get(m.group(2));
            String code = m.group(1).equals("sms") ? (sms == null ? null : sms[0]) : (account == null ? null : account.tokenAppCode);
            if (code == null) {
                throw new IllegalArgumentException("no " + (m.group(1).equals("sms") ? "code was texted to " : "account ") + m.group(2));
            }
            m.appendReplacement(out, code);
        }
        return m.appendTail(out).toString();
    }
}
