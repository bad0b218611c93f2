/*
 * Static tables only, with no behavior; every smiley lookup goes through index positions shared
 * across the arrays of its kind.
 */
package com.common.smiley;

/**
 * The smileys, in parallel arrays per kind: id, drawable name, tip (the text shown for it).
 * Ids of a kind are contiguous and ascending (Smileyhelper checks a kind by its first and last
 * id); the normal kind's "smiley_del" is the delete key. Emoji carry their code point and its
 * UTF-8 bytes in hex; cat smileys also name their animated GIF drawable. The smileys without a
 * picture take their tips from R.array.no_resource_smiley_tip.
 */
public class SmileyValueArray {
	/**
	 * Index i of each NORMAL array describes the same smiley, so all three must keep equal length
	 * and order; the delete key is id 6 at index 5.
	 */
	public static final int[] NORMAL_ID = { 1, 2, 3, 4, 5, 6 };
	public static final String[] NORMAL_NAME = { "smiley_smile", "smiley_laugh", "smiley_cry", "smiley_angry",
			"smiley_surprise", "smiley_del" };
	public static final String[] NORMAL_TIP = { "微笑", "大笑", "哭", "生气", "惊讶", "删除" };

	/**
	 * The id ranges 1–6, 101–105, 201–204 and 301 do not overlap, so an id alone names its kind; a
	 * new emoji would take 106.
	 */
	public static final int[] EMOJI_ID = { 101, 102, 103, 104, 105 };
	public static final String[] EMOJI_NAME = { "emoji_1f600", "emoji_1f602", "emoji_1f60d", "emoji_2600", "emoji_263a" };
	public static final String[] EMOJI_TIP = { "开心", "笑哭", "爱慕", "太阳", "笑脸" };
	public static final int[] EMOJI_UNICODE = { 0x1F600, 0x1F602, 0x1F60D, 0x2600, 0x263A };
	public static final String[] EMOJI_HEX = { "f09f9880", "f09f9882", "f09f988d", "e29880", "e298ba" };

	public static final int[] CAT_ID = { 201, 202, 203, 204 };
	public static final String[] CAT_NAME = { "cat_happy", "cat_sad", "cat_love", "cat_sleep" };
	public static final String[] CAT_TIP = { "猫咪开心", "猫咪难过", "猫咪喜欢", "猫咪睡觉" };
	public static final String[] CAT_GIF_NAME = { "cat_happy_gif", "cat_sad_gif", "cat_love_gif", "cat_sleep_gif" };

	/**
	 * This kind has no tip array here.
	 */
	public static final int[] NO_RESOURCE_ID = { 301 };
	public static final String[] NO_RESOURCE_NAME = { "smiley_picture" };
}
