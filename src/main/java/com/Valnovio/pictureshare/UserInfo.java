package com.Valnovio.pictureshare;

public class UserInfo {
	// 用于判断是否已经登陆
	public String verifyCode;
	
	// 用户注册手机号 ；
	public String userName;
	
	// 用户角色 0 园长， 1 班主任，老师 2 ，家长 3，	
	int status;
	
	// 幼儿园Id
	public String gardenId;
	
	// 幼儿园名称
	
	public String gardenName;
	
	// 班级名称
	
	public String className;
	
	// 班级Id
	
	public String classId;
	
	// 真实姓名
	
	public String realName;
	
	// 昵称
	
	public String nickName;
	
	// 文件服务器地址
	public String fileServerAddr;
	
	// 头像文件服务器地址；
	public String userPortrait;
	
	// 二维码服务器地址；
	public String barCodeAddr;
	
	public String token;
	
	// 性别 0 女， 1 男
	public int userSex = -1;
	
	// 学校类型 0 公办， 1 民办
	public int schoolType = 0;
	
	// 信息是否完整
	public boolean infoIsFinish(){
		if(gardenName == null || "".equals(gardenName)
			 ||className==null||"".equals(className)
			 ||realName==null || "".equals(realName)
		     ||nickName == null || "".equals(nickName)
		     ||userSex ==-1){
			return false;
		}
		else{
			return true;
		}
		
	}
	
}
