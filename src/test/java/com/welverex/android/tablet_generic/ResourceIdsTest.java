/*
 * Compares every resource number in aapt's generated R.java under target/aapt-r with the constant
 * of the same name in the compiled R class. The generated file is read line by line: each class
 * line sets the current nested type, and each int entry is looked up by reflection in R's matching
 * nested class. Entries that R lacks are skipped, and the final assertion fails a run that
 * compared nothing.
 */
package com.welverex.android.tablet_generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The build packs res/ with aapt and compiles the first commit's R.java, not aapt's. Every
 * resource aapt numbered that R.java also names must carry R.java's number (res/values/public.xml
 * pins them), or the app would look up the wrong resources.
 */
public class ResourceIdsTest {

    /**
     * TYPE captures a nested class name such as id; ENTRY captures an entry's name and its hex
     * value.
     */
    private static final Pattern TYPE = Pattern.compile("public static final class (\\w+)");
    private static final Pattern ENTRY = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");

    @Test
    public void aaptNumbersEqualRJava() throws Exception {
        Path aaptR;
        try (Stream<Path> files = Files.walk(Paths.get("target/aapt-r"))) {
            // The first R.java found is used; if none exists, get() throws NoSuchElementException.
            aaptR = files.filter(p -> p.endsWith("R.java")).findFirst().get();
        }
        String type = null;
        int compared = 0;
        for (String line : Files.readAllLines(aaptR)) {
            Matcher m = TYPE.matcher(line);
            if (m.find()) {
                type = m.group(1);
                continue;
            }
            m = ENTRY.matcher(line);
            if (!m.find())
                continue;
            int rJava;
            try {
                rJava = Class.forName(R.class.getName() + "$" + type).getField(m.group(1)).getInt(null);
            } catch (NoSuchFieldException e) {
                continue; // not in R.java, so no code can name it
            }
            // Long.decode accepts the 0x form; casting to int maps a value above 0x7fffffff to the
            // same negative int that the literal holds in R.
            assertEquals(type + "." + m.group(1), (int) Long.decode(m.group(2)).longValue(), rJava);
            compared++;
        }
        assertTrue("aapt numbered none of R.java's resources", compared > 0);
    }
}
