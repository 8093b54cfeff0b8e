/*
 * Interactive driver for the app under Robolectric. main runs this class's single test through
 * JUnitCore, which applies the Robolectric runner, and exits with 0 or 1. The test launches a
 * Host, then takes commands that a background reader queues from standard input and passes each to
 * Host. While no line waits, every 50 ms poll lets the app run on. The END marker or quit ends the
 * session.
 */
package com.selvora.xianjian;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start command: launches the app under Robolectric and reads typed lines as the Unity game
 * and the user would act: invoke NAME [JSON], eval NAME [JSON], screen, click ID, type ID TEXT,
 * pick [PATH], navigate URL, start ACTIVITY, back, wait, quit. Each message to Unity is printed as
 * it comes; the app's clock moves with real time.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppConsole.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Put after the last line read. */
    private static final String END = new String("end of input");

    @Test
    public void run() throws Exception {
        // Autoflush with UTF-8 shows each line at once and keeps non-ASCII text intact.
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        // Every line typed or piped is kept from the start, and handed on in order once the app is up.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Reading stdin on its own thread keeps a blocked read from stalling the app's loop; as a
        // daemon, it does not keep the JVM alive.
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                String read;
                while ((read = in.readLine()) != null) {
                    lines.add(read);
                }
            } catch (IOException e) {
                out.println("error: " + e);
            }
            // Added after end of input or a read error, so the loop below always finishes.
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        Host host = new Host(out::println);
        host.launch();
        out.println("ready: invoke NAME [JSON] | eval NAME [JSON] | screen | click ID | type ID TEXT | pick [PATH] | navigate URL | start ACTIVITY | back | wait | quit");
        String line;
        // poll waits up to 50 ms and gives null when no line has arrived.
        while ((line = lines.poll(50, TimeUnit.MILLISECONDS)) != END) {
            if (line == null) {
                // between lines the app runs on, and its clock moves
                host.settle(0);
                continue;
            }
            // a note: a line that starts with "(", or the text after two spaces and "("
            line = line.trim().startsWith("(") ? "" : line.replaceFirst("\\s{2,}\\(.*$", "");
            // At most three parts, so the text or JSON keeps its spaces: "type input_password2 my
            // secret" gives arg input_password2 and rest "my secret".
            String[] parts = line.trim().split("\\s+", 3);
            String arg = parts.length > 1 ? parts[1] : "";
            String rest = parts.length > 2 ? parts[2] : "";
            try {
                switch (parts[0]) {
                    case "invoke":
                        host.invoke(arg, rest);
                        break;
                    case "eval":
                        out.println("= " + host.eval(arg, rest));
                        break;
                    case "screen":
                        out.print(host.screen());
                        break;
                    case "click":
                        // Everything after "click " is used, so a view name with spaces stays
                        // whole; a bare "click" throws here and the catch below reports it.
                        if (!host.click(line.trim().substring(6))) {
                            out.println("no such view: " + arg);
                        }
                        break;
                    case "type":
                        if (!host.type(arg, rest)) {
                            out.println("no such text field: " + arg);
                        }
                        break;
                    case "pick":
                        // Everything after "pick" is the path, so spaces survive; a bare "pick"
                        // passes an empty string.
                        if (!host.pick(line.trim().substring(4).trim())) {
                            out.println("nothing was asked outside the app");
                        }
                        break;
                    case "navigate":
                        if (!host.navigate(arg)) {
                            out.println("no web page shown");
                        }
                        break;
                    case "start":
                        if (!host.startActivity(arg)) {
                            out.println("no such activity: " + arg);
                        }
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        // Defaults to 2000 ms; a non-numeric argument throws
                        // NumberFormatException, which the catch below prints.
                        host.settle(arg.isEmpty() ? 2000 : Long.parseLong(arg));
                        break;
                    case "quit":
                        return;
                    // Blank lines and note lines end up here and do nothing.
                    case "":
                        break;
                    default:
                        out.println("unknown command: " + parts[0]);
                }
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
        }
    }
}
