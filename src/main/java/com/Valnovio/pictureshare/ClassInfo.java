package com.Valnovio.pictureshare;

//班级数据结构
public class ClassInfo {
	//班级ID
	public int classId = 0;
	//班级名
	public String className;
	//班级类型
	public int classType = 0;
	
}
