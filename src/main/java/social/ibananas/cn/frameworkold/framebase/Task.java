/*
 * Marker base for units of work that IoService runs on its pool.
 */
package social.ibananas.cn.frameworkold.framebase;

abstract class Task implements Runnable{

}
