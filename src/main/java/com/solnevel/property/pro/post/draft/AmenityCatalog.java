/*
 * Fixed in-memory catalog of 32 amenities keyed by id, each with a category and English and
 * Chinese names, that turns ids and categories into Amenity model objects. Category 1 holds ids
 * 1–11, category 2 holds ids 12–26 and category 3 holds ids 27–32. Lookups set only the fields
 * each method needs: findAmenity sets id and type, listByCategory sets id and English name, and
 * filterByCategory fills type and name into objects the caller already holds.
 */
package com.solnevel.property.pro.post.draft;

import com.solnevel.property.pro.list.model.Amenity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AmenityCatalog {

    /**
     * Filled once in the static block, and each key equals the id stored in its entry.
     */
    private static Map<Integer,AmenityEntry> amenities;

    static {
        amenities = new HashMap<>();
        amenities.put( 1 , new AmenityEntry(1,    1 , "Air conditioner", "空调"));
        amenities.put( 2 , new AmenityEntry(2 ,   1 , "TV", "电视"));
        amenities.put( 3 , new AmenityEntry(3 ,   1 , "Internet / WiFi", "网络 / WiFi"));
        amenities.put( 4 , new AmenityEntry(4 ,   1 , "Refrigerator", "冰箱"));
        amenities.put( 5 , new AmenityEntry(5 ,   1 , "Oven", "烤箱"));
        amenities.put( 6 , new AmenityEntry(6,     1 , "Stove", "炉灶"));
        amenities.put( 7,      new AmenityEntry(7 ,     1 , "Microwave oven", "微波炉"));
        amenities.put( 8,      new AmenityEntry(8,       1 , "Washing machine", "洗衣机"));
        amenities.put( 9,      new AmenityEntry(9 ,      1 , "Clothes dryer", "干衣机"));
        amenities.put( 10,     new AmenityEntry(10 ,     1 , "Bed", "床"));
        amenities.put( 11,     new AmenityEntry(11,     1 , "Couch / Sofa", "沙发"));
        amenities.put( 12,     new AmenityEntry(12,     2 , "Swimming pool", "游泳池"));
        amenities.put( 13,     new AmenityEntry(13,     2 , "Jogging track", "慢跑道"));
        amenities.put( 14,     new AmenityEntry(14,     2 , "Gymnasium", "健身房"));
        amenities.put( 15,     new AmenityEntry(15,     2 , "Playground", "游乐场"));
        amenities.put( 16,     new AmenityEntry(16,     2 , "Tennis court", "网球场"));
        amenities.put( 17,     new AmenityEntry(17,     2 , "Basketball court", "篮球场"));
        amenities.put( 18,     new AmenityEntry(18,     2 , "Squash court", "壁球室"));
        amenities.put( 19,     new AmenityEntry(19,     2 , "Badminton court", "羽毛球场"));
        amenities.put( 20,     new AmenityEntry(20,     2 , "Sauna", "桑拿"));
        amenities.put( 21,     new AmenityEntry(21,     2 , "Jacuzzi", "按摩浴池"));
        amenities.put( 22,     new AmenityEntry(22,     2 , "Spa", "Spa"));
        amenities.put( 23,     new AmenityEntry(23,     2 , "Clubhouse", "俱乐部会所"));
        amenities.put( 24,     new AmenityEntry(24,     2 , "BBQ pits", "烧烤台"));
        amenities.put( 25,     new AmenityEntry(25,     2 , "Car park", "停车场"));
        amenities.put( 26,     new AmenityEntry(26,     2 , "Sea view", "海景"));
        amenities.put( 27,     new AmenityEntry(27 ,     3 , "City view", "城市景观"));
        amenities.put( 28,     new AmenityEntry(28 ,     3 , "Park / greenery view", "绿化景观"));
        amenities.put( 29,     new AmenityEntry(29 ,     3 , "Swimming pool view", "泳池景观"));
        amenities.put( 30,     new AmenityEntry(30 ,     3 , "Well-ventilated", "通风良好"));
        amenities.put( 31,     new AmenityEntry(31 ,     3 , "Good natural light", "光线充足"));
        amenities.put( 32,     new AmenityEntry(32 ,     3 , "Function room", "活动室"));
    }

    /**
     * Returns null for a null or unknown id. For example, findAmenity(14) gives a new Amenity with
     * id 14 and type 2, and no name is set.
     */
    public static Amenity findAmenity(Integer id){
        Amenity amenity = null;
        if(id != null && amenities.containsKey(id)){
            AmenityEntry ast = amenities.get(id);
            amenity = new Amenity(ast.getId());
            amenity.setType(ast.getCategory());
        }
        return amenity;
    }

    /**
     * Scans all entries and builds new Amenity objects with id and English name but no type.
     * listByCategory(3) yields six items, ids 27–32, in the HashMap's iteration order, which is
     * not tied to insertion order.
     */
    public static List<Amenity> listByCategory(int category){
        List<Amenity> list = new ArrayList<Amenity>();
        Iterator it = amenities.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            AmenityEntry ast = (AmenityEntry) pairs.getValue();
            if(ast.getCategory() == category){
                list.add(new Amenity(ast.getId(),ast.getName()));
            }
        }
        return list;
    }

    // Fills in category and name of the given amenities and marks those of the category as selected
    public static ArrayList<Amenity> filterByCategory(List<Amenity> rawData, int category){
        // The passed objects themselves are changed and returned, not copies.
        ArrayList<Amenity> list = new ArrayList<>();
        for (Amenity a : rawData){
            // Ids missing from the catalog are dropped silently.
            AmenityEntry entry = amenities.get(a.getId());
            if (entry == null) continue;
            Integer c = entry.getCategory();
            // Example: ids [3, 14, 99] with category 2 return only 14, now typed 2, named
            // "Gymnasium" and selected. 99 is dropped, and 3 is left as it was.
            if(c == category){
                a.setType(c);
                a.setName(entry.getName());
                a.setSelected(true);
                list.add(a);
            }
        }
        return list;
    }


    /**
     * Holds one catalog row. Its fields are set only in the constructor.
     */
    public static class AmenityEntry{
        private int id,category;
        private String name,chineseName;

        public AmenityEntry(int id, int category, String name, String chineseName) {
            this.id = id;
            this.category = category;
            this.name = name;
            this.chineseName = chineseName;
        }

        public int getId() {
            return id;
        }

        public int getCategory() {
            return category;
        }

        public String getName() {
            return name;
        }
    }


}
