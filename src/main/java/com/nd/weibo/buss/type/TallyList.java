/*
 * ArrayList of Tally records; unlike the other lists here it doesn't implement BaseType.
 */
package com.nd.weibo.buss.type;

import java.util.ArrayList;

public class TallyList extends ArrayList<Tally> {

	private static final long serialVersionUID = 7480529433553235678L;

}
