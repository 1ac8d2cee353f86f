/*
 * Static helpers for wall-clock milliseconds and for random values from 0 to 255, with each call
 * or array fill using a fresh Random.
 */
package com.alvobex.battle;

import java.util.Random;

//**************************************************************************
//RandomUtil 
//**************************************************************************                                    
public class RandomUtil {
	public static long now(){
		return System.currentTimeMillis();
	}
	/**
	 * Returns an array of length values filled this way; a length of 0 gives an empty array.
	 */
	public static int[] newRandomArray(int length){
		int[] arr = new int[length];
		fillRandom(arr);
		return arr;
	}
	/**
	 * 取8位随机数
	 */
	public static int randomByte(){
		return new Random().nextInt(256);
	}
	public static void fillRandom(int[] arr) {
		Random rdm = new Random();
		for (int i = 0; i < arr.length; i++) {
			arr[i] = rdm.nextInt(256);
		}
	}
}
