/*
 * Checks the built skin package against its R classes. First it confirms that both R classes name
 * the same resources at the same ids and that the package holds exactly those. Then it checks each
 * kind: values have the right type, texts read, the skin lists are complete, art loads, layouts
 * inflate and styles fill a theme. The helpers ids and idsOf turn R classes into ids by
 * reflection, and every test reads through the one Resources of the Robolectric application, so
 * the package under test is the application itself.
 */
package ru.landaria.player.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs of the skin, read from the built package as the player reads it: by the ids of the R classes. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {
    private static final String PACKAGE = "ru.landaria.player.skin.redline";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    /** Each field of an R class as "type/name" and its id. */
    private static Map<String, Integer> ids(Class<?> r) throws IllegalAccessException {
        // A TreeMap compares by key and content alone, so two R classes with the same names and
        // ids give equal maps whatever order reflection lists them in.
        Map<String, Integer> ids = new TreeMap<>();
        for (Class<?> type : r.getClasses()) {
            for (Field f : type.getFields()) {
                ids.put(type.getSimpleName() + "/" + f.getName(), f.getInt(null));
            }
        }
        return ids;
    }

    private static int[] idsOf(Class<?> type) throws IllegalAccessException {
        Field[] fields = type.getFields();
        int[] ids = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            ids[i] = fields[i].getInt(null);
        }
        return ids;
    }

    @Test
    public void packageHoldsEachNameOfTheRClassesAtItsId() throws Exception {
        Map<String, Integer> ids = ids(R.class);
        // The local R and the redline package's R must agree name for name and id for id.
        assertEquals(ids, ids(ru.landaria.player.skin.redline.R.class));
        Map<String, Integer> last = new TreeMap<>();
        for (Map.Entry<String, Integer> e : ids.entrySet()) {
            int id = e.getValue();
            assertEquals(PACKAGE, res.getResourcePackageName(id));
            // Names with dots, such as child styles, appear in R with underscores, so the
            // package's name is mapped the same way before comparing.
            assertEquals(e.getKey(), res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'));
            // Keeps the highest id seen for each kind, which marks the end of that kind's block.
            last.merge(res.getResourceTypeName(id), id, Math::max);
        }
        // No more: nothing after the last entry of each type, nor after the last type.
        for (int id : last.values()) {
            // One past the last entry of a kind must not resolve, so the package has no trailing
            // entry that R lacks.
            assertThrows(Resources.NotFoundException.class, () -> res.getResourceName(id + 1));
        }
        // Ids are laid out as package, type and entry parts, so the mask keeps package and type:
        // 0x7f0a0003 becomes 0x7f0a0000, and adding 0x10000 gives 0x7f0b0000, the start of a type
        // that must not exist.
        int lastType = last.values().stream().mapToInt(id -> id & 0xffff0000).max().getAsInt();
        assertThrows(Resources.NotFoundException.class, () -> res.getResourceName(lastType + 0x10000));

        assertEquals(PACKAGE, app.getPackageName());
        // The manifest's label and icon must point at these entries.
        assertEquals(R.string.app_name, app.getApplicationInfo().labelRes);
        assertEquals(R.mipmap.app_icon, app.getApplicationInfo().icon);
    }

    private void assertKind(Class<?> type, int firstType, int lastType) throws IllegalAccessException {
        TypedValue value = new TypedValue();
        for (int id : idsOf(type)) {
            // With resolve set to true, references are followed, so a colour that aliases another
            // colour is checked on the final value's type.
            res.getValue(id, value, true);
            assertTrue(res.getResourceName(id), value.type >= firstType && value.type <= lastType);
        }
    }

    @Test
    public void themeValuesReadAsTheirKind() throws Exception {
        // The colour range covers the ARGB and RGB forms with eight and with four digits.
        assertKind(R.color.class, TypedValue.TYPE_FIRST_COLOR_INT, TypedValue.TYPE_LAST_COLOR_INT);
        assertKind(R.bool.class, TypedValue.TYPE_INT_BOOLEAN, TypedValue.TYPE_INT_BOOLEAN);
        assertKind(R.dimen.class, TypedValue.TYPE_DIMENSION, TypedValue.TYPE_DIMENSION);
        // Integers may be written in decimal or in hex, the two type codes of this range.
        assertKind(R.integer.class, TypedValue.TYPE_INT_DEC, TypedValue.TYPE_INT_HEX);
        assertKind(R.fraction.class, TypedValue.TYPE_FRACTION, TypedValue.TYPE_FRACTION);
    }

    @Test
    public void textsRead() throws Exception {
        for (int id : idsOf(R.string.class)) {
            assertNotNull(res.getString(id));
        }
        assertEquals("", res.getString(R.string.public_rsa_key));
        // The %s placeholder must take in the skin name.
        assertTrue(res.getString(R.string.set_skin_s, "Skin1").contains("Skin1"));
    }

    @Test
    public void skinListsDescribeEachSkin() throws Exception {
        for (int id : idsOf(R.array.class)) {
            res.obtainTypedArray(id).recycle();
        }
        TypedArray skins = res.obtainTypedArray(R.array.landaria_skins);
        TypedArray icons = res.obtainTypedArray(R.array.landaria_skin_icons);
        String[] names = res.getStringArray(R.array.landaria_skin_names);
        String[] authors = res.getStringArray(R.array.landaria_skin_authors);
        // The four arrays run in parallel: entry i of each describes the same skin, and the first
        // skin is Skin1.
        assertTrue(skins.length() > 0);
        assertEquals(skins.length(), icons.length());
        assertEquals(skins.length(), names.length);
        assertEquals(skins.length(), authors.length);
        assertEquals(R.style.Skin1, skins.getResourceId(0, 0));
        for (int i = 0; i < skins.length(); i++) {
            // getResourceId gives 0 for an entry that is not a reference, and naming 0 throws, so
            // a plain value here also fails the test.
            assertEquals("style", res.getResourceTypeName(skins.getResourceId(i, 0)));
            assertNotNull(icons.getDrawable(i));
            assertTrue(!names[i].isEmpty() && !authors[i].isEmpty());
        }
    }

    @Test
    public void artLoads() throws Exception {
        for (int id : idsOf(R.drawable.class)) {
            assertNotNull(res.getResourceName(id), res.getDrawable(id, null));
        }
        // The app icon sits under mipmap, which the drawable loop does not cover.
        assertNotNull(res.getDrawable(R.mipmap.app_icon, null));
    }

    @Test
    public void layoutsInflateWithTheirViews() throws Exception {
        List<View> roots = new ArrayList<>();
        for (int id : idsOf(R.layout.class)) {
            roots.add(LayoutInflater.from(app).inflate(id, null));
        }
        for (int id : idsOf(R.id.class)) {
            // Each declared id must appear in at least one inflated layout tree.
            assertTrue(res.getResourceName(id), roots.stream().anyMatch(root -> root.findViewById(id) != null));
        }
    }

    @Test
    public void stylesApplyToATheme() throws Exception {
        // Every framework attribute id, so the typed array below holds whatever the style sets
        // among them.
        int[] attrs = idsOf(android.R.attr.class);
        for (int id : idsOf(R.style.class)) {
            Resources.Theme theme = res.newTheme();
            theme.applyStyle(id, true);
            TypedArray applied = theme.obtainStyledAttributes(attrs);
            // getIndexCount counts only the attributes the theme defines, so a style that sets no
            // framework attribute fails with its name.
            assertTrue(res.getResourceName(id), applied.getIndexCount() > 0);
            applied.recycle();
        }
    }
}
