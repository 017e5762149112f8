/*
 * Plain holder for one picture: an id, a path and a Type, each set and read through paired
 * accessors with no checks.
 */
package com.Valnovio.pictureshare;

public class PictureItem {
	public enum Type {
		ID_TYPE, PATH_TYPE, NONE_TYPE
	}
	
	String id;
	String path;
	Type type;
	
	public void setType(Type picType) {
		type = picType;
	}
	
	public Type getType() {
		return type;
		
	}
	
	public void setId(String picId) {
		id = picId;
	}
	
	public String getId() {
		return id;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String picPath) {
		path = picPath;
	}
	
}
