package com.pelvatix.bluemythglobal;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example that plays the app's JS side: starts MainActivity under Robolectric, reads the calls of the
 * file named by -Dcommands, one a line ("action" then its JSON array of arguments; # starts a comment),
 * passes each to the ManagerLib plugin through Cordova's PluginManager and prints its result.
 * Run it with: mvn -q test -Dtest=ExampleProgram -Dcommands=FILE   (the back-end must be running)
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleProgram {
    @Test
    public void run() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        try (BufferedReader in = Files.newBufferedReader(Paths.get(System.getProperty("commands")))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] call = line.trim().split("\\s+", 2);
                if (call[0].isEmpty() || call[0].startsWith("#")) continue;
                String answer = host.exec(call[0], call.length > 1 ? call[1] : "[]");
                System.out.println("> " + line.trim() + "\n  " + (answer != null ? answer.replace("\n", "\n  ") : "(no answer in 10 s)"));
            }
        }
    }
}
