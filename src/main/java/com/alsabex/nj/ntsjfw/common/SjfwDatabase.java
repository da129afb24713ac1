/*
 * Provides data access over an afinal FinalDb SQLite database named "SJFW_DB", holding TXtzd
 * parameter rows and TCache rows of type and content. getDatabase creates the shared FinalDb and
 * the single SjfwDatabase under the class lock. Every instance method uses that static db, so
 * getDatabase has to run before any query. Filtered queries build their WHERE clause by joining
 * strings, and each value goes through escape first.
 */
package com.alsabex.nj.ntsjfw.common;

import android.content.Context;

import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.entity.TXtzd;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class SjfwDatabase {
	
	private static FinalDb db=null;
	private static SjfwDatabase dao=null;
	
	public static  synchronized SjfwDatabase getDatabase(Context context){
		if(db==null){
			db=FinalDb.create(context, "SJFW_DB",true);
		}
		if(dao==null){
			dao=new SjfwDatabase();
		}
	    return dao;
	}
	
	// 转义单引号，防止拼接到SQL条件中时被注入
	private static String escape(String value){
		// Doubling each quote keeps a value inside its '...' literal, so a'b becomes a''b. A null
		// key is joined as the text "null", which gives a clause such as XTZDKEY= 'null'.
		return value==null?null:value.replace("'", "''");
	}
	
	public List<TXtzd> getXtzdSByKey(String key){
		return db.findAllByWhere(TXtzd.class, "XTZDKEY= '"+escape(key)+"'");				
	}
	 
	 public List<TXtzd> getXtzdSByParentId(String parentId){
		 return db.findAllByWhere(TXtzd.class, "PARENTID='"+escape(parentId)+"'");				
     }
	   //参数类型
     public TXtzd getXtzdById(String id){
    	 return db.findById(id, TXtzd.class);
    }
     
     //保存参数
     public void saveXtzd(TXtzd xtzd){
    	 	db.save(xtzd);
     }
     //更新参数表数据
     public void updateXtzd(TXtzd xtzd){
    	 db.update(xtzd);
     }
     
     //保存 参数表SALL数据
	public void saveXtzdS(List<TXtzd> list) {
		
		// Rows are saved one call at a time, in list order.
		for(int i=0;i<list.size();i++){
			db.save(list.get(i));
		}
	}
     //删除参数类型
	public  void delXtzdByKey(String key){
		List<TXtzd> lst=getXtzdSByKey(key);
		// Deletes every row whose key matches; when nothing matches, nothing is deleted.
		if(lst.size()>0){
			for(int i=0;i<lst.size();i++){
				db.delete(lst.get(i));
			}
		}
	} 
	
	public TCache getCacheByType(String cacheType){
		
		List<TCache> caches= db.findAllByWhere(TCache.class, "CACHETYPE= '"+escape(cacheType)+"'");
		// When several rows share a type, only the first is returned. A null result is what
		// SjfwService uses to choose saveCache over updateCache.
		return caches.size()>0?caches.get(0):null;
	}
	
	public void saveCache(TCache cache){
		db.save(cache);
	}
	 //更新Cache表数据
     public void updateCache(TCache cache){
    	 db.update(cache);
     }
     
     public void delCache(TCache cache){
    	 db.delete(cache);
     }
	

}
