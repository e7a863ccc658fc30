/*
 * Wraps an org.json object so that two wrappers count as equal, and hash alike, by the string
 * under their "id" key alone, while toString gives the wrapped JSON text.
 */
package com.lanmelin.followback.helperclass;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJsonObj {
    public JSONObject jObj;

    public MyJsonObj(JSONObject jObj) {
        this.jObj = jObj;
    }

    @Override
    public boolean equals(Object o) {
        MyJsonObj myJsonObj = (MyJsonObj) o;
        JSONObject jObj = myJsonObj.jObj;
        // Stays false when either object has no "id", so two wrappers without ids are never equal.
        boolean flag = false;
        try {
            String id = jObj.getString("id");
            flag = this.jObj.getString("id").equals(id);
        } catch (JSONException e) {
        }
        return flag;
    }

    @Override
    public int hashCode() {
        // A missing "id" prints the stack trace and leaves the hash at 0.
        int hash = 0;
        try {
            hash = jObj.getString("id").hashCode();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hash;
    }

    @Override
    public String toString() {
        return jObj.toString();
    }
}
