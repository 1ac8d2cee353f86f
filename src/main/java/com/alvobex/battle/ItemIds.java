package com.alvobex.battle;

import com.watcherr.game.pataponmod.R;

/**
 * Sound effect ids in a fixed order: SoundManager loads them by position and playSoundIfActive(n)
 * plays entry n, so inserting or reordering entries shifts which sound each index gets.
 */
public class ItemIds {
	public static final int itemIds[] = {
		R.raw.item_potion_l,
		R.raw.item_potion,
		R.raw.item_new_eye_1,
		R.raw.item_mask_1,
		R.raw.item_spear,
		R.raw.item_arrow,
		R.raw.item_knife,
		R.raw.item_witch_serve,
		R.raw.item_mask_2,
		R.raw.item_stone,
		R.raw.item_dart,
		R.raw.item_remid,
		R.raw.item_new_eye_2,
		R.raw.item_gen_spear,
		R.raw.item_com_bow,
		R.raw.item_club,
		R.raw.item_made_bow,
		R.raw.item_pata,
		R.raw.item_lamp,
		R.raw.item_fire_bomd,
		R.raw.item_remid_1,
		R.raw.item_chu_gen_ssp};
}
