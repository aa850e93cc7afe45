/*
 * Keeps items in insertion order in a list, while a hashtable maps each int key to that item's
 * list index. Items can then be read either by key or by position.
 */
package ir.miraria.samim.parentoffline.dictionary;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class DataDictionary<T> {
    private Object mLock = new Object();
    private Dictionary<Integer, Integer> mDictionary = new Hashtable<Integer, Integer>();
    private List<T> mList = new ArrayList<T>();

    public DataDictionary(){}

    public synchronized void add(int key, T data){
        synchronized (mLock){
            mList.add(data);
            // The stored index is the list size minus one after the add. Adding a key again remaps
            // it: add(7,a), add(3,b), add(7,c) gives list [a,b,c] with 7 mapped to 2, while a can
            // still be reached through get(0).
            mDictionary.put(key, mList.size() - 1);
        }
    }

    public synchronized T getByKey(int key){
        synchronized (mLock){
            // Null check
            Integer index = mDictionary.get(key);
            return (index == null) ? null : mList.get(index);
        }
    }

    public synchronized T get(int index){
        synchronized (mLock){
            return mList.get(index);
        }
    }

    public synchronized int size(){
        synchronized (mLock){
            return mList.size();
        }
    }

    public synchronized void clear(){
        synchronized (mLock){
            mList.clear();

            // Drop the old dictionary and request a GC before recreating it
            mDictionary = null;
            System.gc();
            mDictionary = new Hashtable<Integer, Integer>();
        }
    }
}
