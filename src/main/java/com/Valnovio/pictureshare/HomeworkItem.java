/*
 * Plain data holder for one homework record; compareTo orders records by homeworkId, so sorting a
 * list puts lower ids first.
 */
package com.Valnovio.pictureshare;

import java.util.List;

public class HomeworkItem  implements Comparable<HomeworkItem>{
    public int id ;
    public String user_id;
    public String publishTime;
    public String homeworkLabel ;
    public String  homeworkContent;
    public int homeworkId ;
    public String commitTime;
    public List<UploadFileInfo> attachment; 
    @Override
    public int compareTo(HomeworkItem another) {
    	return this.homeworkId-another.homeworkId;
    }
}
