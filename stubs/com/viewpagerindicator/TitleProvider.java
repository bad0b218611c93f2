/*
 * Stand-in for ViewPagerIndicator's TitleProvider (com.viewpagerindicator), the interface of its older
 * versions that the app's pager adapters implement.
 */
package com.viewpagerindicator;

/** A pager adapter that names its pages for {@link TitlePageIndicatorExl}. */
public interface TitleProvider {

	String getTitle(int position);
}
