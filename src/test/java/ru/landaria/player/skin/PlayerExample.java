/*
 * Prints every resource of the skin package that R names, one kind at a time. printSkin walks the
 * nested R classes in name order, reads each static field as a resource id, and passes the kind's
 * simple name and the id to read. read picks the matching Resources getter and turns the result
 * into text, handing arrays to items and layouts to viewIds. An id the package lacks prints a
 * placeholder instead of ending the run.
 */
package ru.landaria.player.skin;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player's part, as Robolectric plays it here: the built skin package is the application, and each
 * resource is read by its id in {@link R} with the getter of its kind, one line "type/name = value" each.
 * Run it with {@code mvn -B -q test -Dtest=PlayerExample}; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void printSkin() throws Exception {
        Class<?>[] types = R.class.getClasses();
        // getClasses returns the kinds in no fixed order, so sorting by simple name keeps the
        // printout in the same order between runs.
        Arrays.sort(types, Comparator.comparing(Class::getSimpleName));
        for (Class<?> type : types) {
            for (Field field : type.getFields()) {
                String value;
                try {
                    // R fields are static ints, so the field is read with a null receiver.
                    value = read(type.getSimpleName(), field.getInt(null));
                } catch (Resources.NotFoundException e) {
                    value = "not in the package";
                }
                System.out.println(type.getSimpleName() + "/" + field.getName() + " = " + value);
            }
        }
    }

    private String read(String type, int id) {
        switch (type) {
            case "color":
                // Prints the colour as eight hex digits of ARGB, so opaque red 0xffff0000 prints
                // as #ffff0000.
                return String.format("#%08x", res.getColor(id, null));
            case "bool":
                return String.valueOf(res.getBoolean(id));
            case "dimen":
                return res.getDimension(id) + "px";
            case "integer":
                return String.valueOf(res.getInteger(id));
            case "fraction":
                // With base and parent base both 1, a 50% or a 50%p fraction both come back as
                // 0.5.
                return String.valueOf(res.getFraction(id, 1, 1));
            case "string":
                return "\"" + res.getString(id) + "\"";
            case "array":
                return items(res.obtainTypedArray(id));
            case "layout":
                // Inflating without a parent drops the root's layout params, but only its class
                // and the ids in its tree are printed.
                View root = LayoutInflater.from(app).inflate(id, null);
                List<String> ids = new ArrayList<>();
                viewIds(root, ids);
                return root.getClass().getName() + " " + ids;
            case "style":
                Resources.Theme theme = res.newTheme();
                theme.applyStyle(id, true);
                return "applied to a theme";
            case "id":
                return res.getResourceName(id);
            default:
                // drawable, mipmap and any kind not named above land here and are read as
                // drawables; only the class of the result is shown.
                return res.getDrawable(id, null).getClass().getName();
        }
    }

    private String items(TypedArray array) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // An id of 0 means the item is a plain value rather than a reference, so it prints as
            // text; references print as type/name.
            int ref = array.getResourceId(i, 0);
            items.add(ref != 0 ? res.getResourceTypeName(ref) + "/" + res.getResourceEntryName(ref) : array.getString(i));
        }
        array.recycle();
        return items.toString();
    }

    private void viewIds(View view, List<String> ids) {
        if (view.getId() != View.NO_ID) {
            // Ids are collected depth first, parent before children; views without an id add
            // nothing.
            ids.add(res.getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                viewIds(group.getChildAt(i), ids);
            }
        }
    }
}
