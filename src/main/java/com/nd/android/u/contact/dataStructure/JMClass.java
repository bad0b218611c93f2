/*
 * Builds one class entry from JSON: an int id, the member uids as an int array, and a list of
 * child JMClass objects that is set only through setClasses.
 */
package com.nd.android.u.contact.dataStructure;

import com.nd.android.u.utils.JSONObjecthelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JMClass {

	private int id;
	private int uids[];
	private List<JMClass> classes;
	
	public JMClass(JSONObject tempjson) throws JSONException {
		id = JSONObjecthelper.getInt(tempjson, "id");
		JSONArray uidsarray = JSONObjecthelper.getJSONArray(tempjson, "uids");
		// The array is sized to the JSON array. getInt throws JSONException for an element that
		// cannot be read as a number, which aborts construction.
		uids = new int[uidsarray.length()];
		for (int j = 0; j < uidsarray.length(); j++) {
			uids[j] = uidsarray.getInt(j);
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int[] getUids() {
		return uids;
	}

	public void setUids(int[] uids) {
		this.uids = uids;
	}

	public List<JMClass> getClasses() {
		return classes;
	}

	public void setClasses(List<JMClass> classes) {
		this.classes = classes;
	}

	@Override
	public String toString() {
		return "JMClass [id=" + id + ", uids=" + Arrays.toString(uids)
				+ ", classes=" + classes + "]";
	}
	
}
