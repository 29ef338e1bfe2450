/*
 * Each concrete model calls post with a body built by json, paged by page where needed, and a
 * Reply from fill, from letters or from its own lambda that writes its public fields. post numbers
 * the request, adds the session, sends the body as form data through aq and, if asked, shows a
 * platform ProgressDialog while the request runs. In the callback the order matters:
 * BaseModel.callback sees the reply first, a missing body stops there, then the reply is parsed,
 * and only after that are listeners told. So when listeners hear of a success, the fields already
 * hold its data.
 */
package com.cyveto.yjs.model;

import android.app.ProgressDialog;
import android.content.Context;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.BRANDSLETTERINDEX;
import com.cyveto.yjs.protocol.PAGINATION;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request plumbing shared by the shop's list and detail models. A request is one "json" form
 * field holding the caller's keys and the session, tagged with the next sequence number. Its reply
 * goes through BaseModel.callback (session expiry, login and retry) first; a successful one is then
 * read into the model's fields before the listeners hear of it.
 */
abstract class ApiModel extends BaseModel {

    /** Reads a successful reply into the model's fields. */
    interface Reply {
        void parse(JSONObject jo) throws JSONException;
    }

    /** A protocol class's fromJson. */
    interface Item<T> {
        T fromJson(JSONObject jo) throws JSONException;
    }

    /** Off for requests from a background service: an invalid session then opens no login screen. */
    protected boolean toLogin = true;

    ApiModel(Context context) {
        super(context);
    }

    int post(String url, JSONObject json, boolean loading, boolean always, Reply reply) {
        return post(url, null, json, loading, always, reply);
    }

    /**
     * Sends json with the session to url and returns the request's sequence. Listeners hear of a
     * reply that has a body, under tellUrl if it is set: of every such reply when always is set,
     * else only of one with succeed == 1. Only a successful reply is parsed.
     */
    int post(final String url, final String tellUrl, final JSONObject json, final boolean loading,
             final boolean always, final Reply reply) {
        // The number is taken and stored before the callback exists, so a retry made from inside
        // the callback gets a new number of its own.
        int sequence = requestSequence.get() + 1;
        requestSequence.set(sequence);
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String u, JSONObject jo, AjaxStatus status) {
                // The retry task re-posts the same url, tellUrl, body and Reply, so after a login
                // the original listeners still hear of the result.
                ApiModel.this.callback(u, jo, status, toLogin, new BaseModel.Task() {
                    @Override
                    public void execute() {
                        // The retry writes the session again, now the user has logged in.
                        post(url, tellUrl, json, loading, always, reply);
                    }
                });
                // A reply without a body reaches only BaseModel.callback; listeners are not told,
                // even with always set.
                if (jo == null) {
                    return;
                }
                try {
                    STATUS st = STATUS.fromJson(jo.optJSONObject("status"));
                    // A missing status counts as a failure.
                    boolean ok = st != null && st.succeed == 1;
                    if (ok && reply != null) {
                        reply.parse(jo);
                    }
                    // On a failure with always set, listeners hear of the reply, but the model's
                    // fields keep their old values because parse did not run.
                    if (ok || always) {
                        ApiModel.this.OnMessageResponse(tellUrl == null ? u : tellUrl, jo, status);
                    }
                } catch (JSONException e) {
                    // A JSONException from parse lands here and skips the listener call, so
                    // listeners never hear of that reply.
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        try {
            // json is changed in place: the caller's own object gains the session key.
            json.put("session", SESSION.getInstance().toJson());
        } catch (JSONException e) {
        }
        // The whole body travels as one form field named json, not as a JSON request body.
        params.put("json", json.toString());
        cb.url(url).type(JSONObject.class).params(params).sequence(sequence);
        // This is the platform ProgressDialog, not the app's dialog.ProgressDialog; aq.progress
        // shows it for the duration of this request.
        if (loading) {
            ProgressDialog pd = new ProgressDialog(mContext);
            pd.setMessage(mContext.getResources().getString(R.string.hold_on));
            aq.progress(pd).ajax(cb);
        } else {
            aq.ajax(cb);
        }
        // A caller can keep this number to match a reply to its request, as
        // GoodDetailModel.cartCreate does by returning it.
        return sequence;
    }

    /** A request body from key, value pairs; a null value leaves its key out. */
    static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Keys sit at even indexes and each value follows its key: json("goods_id", 5,
            // "sort_by", "high") gives {"goods_id":5,"sort_by":"high"}, and json() gives an empty
            // body.
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    static JSONObject page(JSONObject json, List<?> loaded, boolean more) {
        return page(json, loaded, more, 10);
    }

    /**
     * Adds the page to ask for: the first, or with more the one after the loaded items (20 items
     * of 10 a page ask for page 3).
     */
    static JSONObject page(JSONObject json, List<?> loaded, boolean more, int count) {
        PAGINATION pagination = new PAGINATION();
        // With more, 25 loaded items at 10 a page ask for ceil(2.5) + 1 = 4. Without more the page
        // is always 1, whatever is loaded.
        pagination.page = more ? (int) Math.ceil(loaded.size() * 1.0 / count) + 1 : 1;
        pagination.count = count;
        try {
            json.put("pagination", pagination.toJson());
        } catch (JSONException e) {
        }
        return json;
    }

    /** Reads the reply's "data" array into list: a first page replaces it, a further one is added. */
    static <T> Reply fill(final ArrayList<T> list, final boolean more, final Item<T> item) {
        return jo -> {
            // Clearing happens inside the Reply, which runs only on success, so a failed
            // first-page request leaves the old list in place.
            if (!more) {
                list.clear();
            }
            JSONArray data = jo.optJSONArray("data");
            // A reply without data adds nothing, and entries that fromJson turns into null are
            // skipped.
            for (int i = 0; data != null && i < data.length(); i++) {
                T t = item.fromJson(data.optJSONObject(i));
                if (t != null) {
                    list.add(t);
                }
            }
        };
    }

    /**
     * Reads a letter index, data {"A": [brands], "B": [...]}, into one flat list in which a header
     * row (isIndex) goes before the brands of each letter; letters come first, then other keys.
     */
    static Reply letters(final ArrayList<BRANDSLETTERINDEX> list) {
        return jo -> {
            JSONObject data = jo.optJSONObject("data");
            List<String> keys = new ArrayList<String>();
            for (Iterator<String> it = data == null ? null : data.keys(); it != null && it.hasNext(); ) {
                keys.add(it.next());
            }
            // Keys starting with a letter sort before all others, and each group sorts by
            // String.compareTo: keys "B", "#", "A" come out as "A", "B", "#".
            Collections.sort(keys, (l, r) -> {
                boolean ll = l.length() > 0 && Character.isLetter(l.charAt(0));
                boolean rl = r.length() > 0 && Character.isLetter(r.charAt(0));
                return ll == rl ? l.compareTo(r) : (ll ? -1 : 1);
            });
            // The list is cleared only after the keys are read, and it is rebuilt whole each time;
            // a reply with no data object leaves it empty.
            list.clear();
            for (String key : keys) {
                BRANDSLETTERINDEX index = new BRANDSLETTERINDEX();
                // The header row reuses the brand fields: brand_name and brand_letter both hold
                // the key.
                index.isIndex = true;
                index.brand_name = key;
                index.brand_letter = key;
                list.add(index);
                JSONArray brands = data.optJSONArray(key);
                for (int i = 0; brands != null && i < brands.length(); i++) {
                    BRANDSLETTERINDEX brand = BRANDSLETTERINDEX.fromJson(brands.optJSONObject(i));
                    if (brand != null) {
                        list.add(brand);
                    }
                }
            }
        };
    }
}
