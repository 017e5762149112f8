/*
 * Plain field holder for one ranking row: an id, a name and a total.
 */
package com.Valnovio.pictureshare;

public class RankItem {
	public int id;
	public String name;
	public int total;
}
