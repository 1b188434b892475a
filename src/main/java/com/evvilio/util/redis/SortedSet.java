/*
 * Keeps key and score pairs as small maps in a list that is fully re-sorted by score after every
 * add, ascending or descending per asc. The list may grow to 200 entries past limit before add
 * cuts it back to the first limit entries. getList hides any surplus by returning only the first
 * limit. Equal scores keep insertion order because Collections.sort is stable.
 */
package com.evvilio.util.redis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按分数排序、限制返回数量的集合
 */
public class SortedSet implements Serializable{
    private List<Map> list = new ArrayList<Map>();
    /**
     * Both constructors overwrite this, so the unlimited default never applies.
     */
    public int limit = Integer.MAX_VALUE;//默认不限制
    public boolean asc = true;

    public SortedSet(int limit){
        this.limit = limit;
    }
    public SortedSet(int limit, boolean asc){
        this.limit = limit;
        this.asc = asc;
    }
    private interface ScoreComparator extends Comparator<Map>, Serializable {}
    public Comparator<Map> comparator = new ScoreComparator() {
        @Override
        public int compare(Map o1, Map o2) {
            // Scores are stored as boxed Double and read back through toString and Double.valueOf.
            Double d1 = Double.valueOf(o1.get("score").toString());
            Double d2 = Double.valueOf(o2.get("score").toString());
            double r = d1 - d2;
            if (!asc) r = -r;
            // Taking the sign yields -1, 0 or 1, so the int cast cannot overflow. For example,
            // with asc false, comparing 3.0 to 90.0 gives r = -87, which flips to 87 and returns
            // 1, so 90 sorts first.
            return (int) Math.signum(r);
        }
    };

    public void add(String key, double score) {
        Map e = new HashMap();
        e.put("key", key);
        e.put("score", score);
        list.add(e);
        // The cut below fires only once size exceeds limit + 200; with limit 5 that is the 206th
        // entry, which shrinks the list to 5.
        Collections.sort(list, comparator);
        // 超出限制过多时截断，只保留前limit个
        if (list.size() - 200 > limit) {
            System.out.println("this.list.size() > this.limit + 200");
            this.list = new ArrayList<Map>(list.subList(0, limit));
        }
    }

    public List<Map> getList() {
        if (this.list.size() > this.limit) {
            System.out.println(" this.list.size() > this.limit ");
            // This returns a view backed by the internal list, not a copy, and the other branch
            // returns the list itself, so callers see and can change the set's contents.
            return this.list.subList(0, limit);
        } else {
            System.out.println(" return list");
            return list;
        }
    }

    public static void main(String[] args){
        // With limit 5 and descending order, the seven adds sort to 90, 3 (jksd), 3 (jksed), 3
        // (b), 2, 1 (re), 1 (a). Nothing is cut, and reading the field directly prints all seven,
        // not the five getList would give.
        SortedSet limitqueue = new SortedSet(5, false);
        limitqueue.add("jksd", 3.00);
        limitqueue.add("df", 90.00);
        limitqueue.add("e", 2.00);
        limitqueue.add("jksed", 3.00);
        limitqueue.add("re", 1.00);
        limitqueue.add("a", 1.00);
        limitqueue.add("b", 3.00);
        for (Object obj : limitqueue.list) {
            System.out.println(obj);
        }
    }
}
