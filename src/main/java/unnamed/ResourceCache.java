/*
 * Records which resource keys were already passed to ResourceLoader.loadImage, so each is requested only
 * once; the table is created on first use. clearAll forgets every key so later calls load them
 * again.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ResourceCache {

  public static Hashtable loaded;

  public static void load(String key){//해시테이블 로딩
    
    if(loaded == null) {

      loaded = new Hashtable();
    }
    if(key == null || loaded.containsKey(key)){
        
        return;
    }
    
    try{
        
        // The key is recorded before loading, so a key whose load throws stays marked and is not
        // retried until clearAll. The exception only prints a message.
        loaded.put(key, key);
        ResourceLoader.loadImage(key);
    
    }catch(Exception e){
        
        System.out.println(key+" is not found");
    }
  }
  public static void loadAll(String as[]){//한번에 다부름

    if(as == null) {

      return;
    }
    for(int i = 0; i < as.length; i++) {

      if(as[i] != null) {

          load(as[i]);
      }
    }
  }

  public static void clearAll(){//해시테이블 클리어

    if(loaded != null) {

      String s;

      for(Enumeration enumeration = loaded.keys(); enumeration.hasMoreElements(); loaded.remove(s)) {

        s = (String)enumeration.nextElement();
      }
      loaded.clear();
    }
  }
}
