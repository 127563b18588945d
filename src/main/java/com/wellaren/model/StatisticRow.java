/*
 * Holds one statistic as a label and its value, both as strings.
 */
package com.wellaren.model;

public class StatisticRow {
	public String label;
	public String value;
}
