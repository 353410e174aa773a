/*
 * Prints a 30-character client sequence: a fixed eight-digit prefix, the current time to the
 * millisecond as 17 digits, and five random digits.
 */
package cn.test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Test{
	 public static void main(String[] args){

		 Random random=new Random();
		 StringBuffer clientSequence=new StringBuffer();
		 SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmssSSS");//当前日期格式化
		 Date currentDate=new Date();				
		 clientSequence.append("11005000").append(sdf.format(currentDate));
		 //5位随机数
		 for(int i=0;i<5;i++){
			 clientSequence.append(random.nextInt(10));
		 }
		 System.out.println(clientSequence.toString());
		 
	 }
}
