/*
 * Plain holder pairing a nutrient name with an array of quantity strings.
 */
package com.cydeza.cydeza;

public class NutritionDetail {

	String name;
	String quantity[];
}
