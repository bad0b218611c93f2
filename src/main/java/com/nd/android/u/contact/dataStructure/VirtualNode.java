/*
 * Models one virtual node of the contact tree: virtualId picks one of the six kinds in the
 * constants below, classid ties the node to a class, and getName turns the kind into a localized
 * label.
 */
package com.nd.android.u.contact.dataStructure;

import com.common.ApplicationVariable;
import com.nd.android.u.contact.R;

public class VirtualNode {
	private int virtualId;
	public static final int MY_CLASS = 0;
	public static final int STUDENT = 1;
	public static final int TEACHER = 2;
	public static final int PARENT = 3;
	public static final int IS_READING = 4;
	public static final int MY_CLASSMATE = 5;

	private int classid;

	public int getClassid() {
		return classid;
	}

	public String getName() {
		String name="";
		// Each call reads the label through the shared application context, so that context must
		// already be set. A node whose virtualId was never set holds 0 and is named as MY_CLASS,
		// and values outside 0 to 5 get the unknown label.
		switch (virtualId) {
		case MY_CLASS:
			name = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.my_class);
			break;
		case STUDENT:
			name = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.student);
			break;
		case TEACHER:
			name = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.teacher);
			break;
		case PARENT:
			name = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.parent);
			break;
		case IS_READING:
			name = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.is_reading);
			break;
		case MY_CLASSMATE:
			name = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.my_classmate);
			break;
		default:
			name = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.unknow);
			break;
		}
		return name;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public int getVirtualId() {
		return virtualId;
	}

	public void setVirtualId(int virtualId) {
		this.virtualId = virtualId;
	}
}
