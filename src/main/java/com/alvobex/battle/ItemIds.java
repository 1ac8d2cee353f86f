package com.alvobex.battle;

import com.watcherr.game.pataponmod.R;

/**
 * Drawable ids in a fixed order, so code that picks an item by its index here depends on this
 * order and inserting or reordering entries shifts which image each index gets.
 */
public class ItemIds {
	public static final int itemIds[] = {
		R.drawable.item_potion_l,
		R.drawable.item_potion,
		R.drawable.item_new_eye_1,
		R.drawable.item_mask_1,
		R.drawable.item_spear,
		R.drawable.item_arrow,
		R.drawable.item_knife,
		R.drawable.item_witch_serve,
		R.drawable.item_mask_2,
		R.drawable.item_stone,
		R.drawable.item_dart,
		R.drawable.item_remid,
		R.drawable.item_new_eye_2,
		R.drawable.item_gen_spear,
		R.drawable.item_com_bow,
		R.drawable.item_club,
		R.drawable.item_made_bow,
		R.drawable.item_pata,
		R.drawable.item_lamp,
		R.drawable.item_fire_bomd,
		R.drawable.item_remid_1,
		R.drawable.item_chu_gen_ssp};
}
