/*
 * Keeps one shared cached thread pool, creating it on first request and replacing it whenever the
 * stored pool has been shut down, so getInstance after removeInstance returns a working executor.
 */
package com.renlarix.mobile2.single;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyThreadPool {
    //创建可缓存线程池对象
       private static ExecutorService cachedThreadPool;
       public static void setInstance(){
           cachedThreadPool = Executors.newCachedThreadPool();
       }
       public static ExecutorService getInstance(){
               if (cachedThreadPool ==null){
                   setInstance();
               }
           if (cachedThreadPool.isShutdown()){
               setInstance();
           }
           return cachedThreadPool;
       }
       public static void removeInstance(){
           cachedThreadPool.shutdown();
       }
}
