/*
 * Checks that the generated R ids match the ids in a given R.java source, and that a layout
 * inflates by its raw id. The first test scans that source with one regex. A class match sets the
 * current kind, and each int constant match is compared, by reflection, with the field of the same
 * name in R$kind. Names missing from the generated R are skipped. The second test inflates a
 * layout by its literal id and looks up one view by literal id and one by R.id.
 */
package cn.sysavex.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** aapt's R carries the ids of the given R files, and the packed resources inflate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void aaptKeepsTheGivenIds() throws Exception {
        String given = new String(Files.readAllBytes(
                Paths.get("src/main/given-r/cn/sysavex/wallet/R.java")), StandardCharsets.UTF_8);
        Matcher type = Pattern.compile("static final class (\\w+)|static final int (\\w+)\\s*=\\s*(0x\\w+)")
                .matcher(given);
        String kind = null;
        int compared = 0;
        while (type.find()) {
            if (type.group(1) != null) {
                kind = type.group(1);
                continue;
            }
            Field field;
            try {
                // An int matched before any class line leaves kind null; the lookup of R$null then
                // fails and that constant is skipped like any missing name.
                field = Class.forName("cn.sysavex.wallet.R$" + kind).getField(type.group(2));
            } catch (ClassNotFoundException | NoSuchFieldException notDefined) {
                continue;
            }
            assertEquals(kind + "." + type.group(2), Integer.decode(type.group(3)).intValue(), field.getInt(null));
            compared++;
        }
        // Guards against a pass with nothing compared, such as when no given name exists in the
        // generated R.
        assertTrue(compared > 0);
    }

    @Test
    public void layoutInflatesWithTheGivenIds() {
        View bar = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(0x7f0300d7, null);
        TextView title = (TextView) bar.findViewById(0x7f0c0006);
        assertNotNull(title);
        assertNotNull(bar.findViewById(R.id.back_button));
    }
}
