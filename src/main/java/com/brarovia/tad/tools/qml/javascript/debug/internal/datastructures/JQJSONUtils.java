/*
 * Static helpers that turn V8-style JSON replies into lookups and watch entries. parseRefs indexes
 * a reply's "refs" array by handle, and parseProperties and getReferencedString resolve "ref" ids
 * through that index. Callers build the reference map once per reply and pass it to the other two
 * methods.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JQJSONUtils {

    private JQJSONUtils() {
    };

    /**
     * A reply without a "refs" array, or an entry without an integer "handle", throws
     * JSONException; if two entries share a handle, the later one replaces the earlier.
     */
    public static Map<Integer, JSONObject> parseRefs(final JSONObject jsObj) throws JSONException {
        JSONArray jsonRefs = jsObj.getJSONArray("refs");
        int refNum = jsonRefs.length();
        Map<Integer, JSONObject> refs = new HashMap<Integer, JSONObject>(refNum);

        for (int i = 0; i < refNum; ++i) {
            JSONObject jsonRef = jsonRefs.getJSONObject(i);
            refs.put(jsonRef.getInt("handle"), jsonRef);
        }

        return refs;

    }

    /**
     * Each property needs "name" and "ref" or JSONException is thrown; an object with no
     * "properties" array yields an immutable empty list.
     */
    public static List<JQWatch> parseProperties(final JSONObject objData, final Map<Integer, JSONObject> refs)
            throws JSONException {
        JSONArray objProps = objData.optJSONArray("properties");
        if (objProps != null) {
            int propNum = objProps.length();
            List<JQWatch> watches = new ArrayList<JQWatch>(propNum);

            for (int i = 0; i < propNum; ++i) {
                JSONObject objProp = objProps.getJSONObject(i);
                String name = objProp.getString("name");
                int refId = objProp.getInt("ref");

                String type = null;
                String value = null;
                JSONObject ref = refs.get(refId);
                // Example: a property named "x" with ref 5, where refs maps 5 to type "number" and
                // value 3, gives a watch named x with value "3" that is not flagged as an object.
                if (ref != null) {
                    type = ref.getString("type");
                    value = ref.optString("value", null);
                } else {
                    // An unresolved reference still produces a watch, with null type and value, so
                    // the list keeps one entry per property.
                    QmlJsDebugPlugin.getLogger().warning("Reference not found: " + refId);
                }

                // The object flag is true only for type "object"; a null type from a missing
                // reference gives false.
                watches.add(JQWatch.build(null, name, value, type, "object".equals(type), refId));
            }
            return watches;
        }
        return Collections.emptyList();
    }

    /**
     * Returns null when jsObj is null, when its ref is not in the map, or when the referenced
     * object lacks the key. A jsObj without an integer "ref" throws JSONException.
     */
    public static String getReferencedString(final Map<Integer, JSONObject> refs, final JSONObject jsObj, final String key)
            throws JSONException {
        if (jsObj != null) {
            int id = jsObj.getInt("ref");
            JSONObject obj = refs.get(id);
            return obj != null ? obj.optString(key, null) : null;
        }
        return null;
    }

}
