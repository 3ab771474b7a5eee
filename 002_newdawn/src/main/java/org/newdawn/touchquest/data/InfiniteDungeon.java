/*
 * Builds random dungeon level settings and drops random finds onto monsters. On its first call,
 * generateMapStats fills a static table of ten monster mixes. The weights rolled then are reused
 * by every later call. Each call then picks one mix at random, rolls a legend on every fifth index
 * and builds new chest odds, then packs these into a MapStats with fixed size, room count and
 * monster range. addRandomFinds works on its own on a map that has already been built.
 */
package org.newdawn.touchquest.data;

import java.util.Random;

import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemChance;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.map.ChestConfig;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.map.MapStats;
import org.newdawn.touchquest.data.map.MonsterChance;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * A generator converting a character level to a dungeon
 *
 */
public class InfiniteDungeon {
    /** The list of monsters to be chosen from based on the level of dungeon */
    private static MonsterChance[][] CHANCES = new MonsterChance[10][];
    
    /**
     * Generate a dungeon level based on the levvel
     * 
     * @param id The ID of the dungeon beign genrrated
     * @param index The index of the new dungeon level
     * @return The new dungeon level
     */
    public static MapStats generateMapStats(String id, int index) {
        // A new unseeded Random is made on each call, so the same id and index do not give the
        // same level twice.
        Random random = new Random();
        
        // Only slot 0 is checked, but this block fills all ten slots together. After this, the
        // table is never rebuilt, so weights such as 1+nextInt(5) (1 to 5) or 3+nextInt(5) (3 to
        // 7) are rolled once and shared by all later dungeons.
        if (CHANCES[0] == null) {
            // Entries given a plain 1 keep that weight instead of a rolled one.
            CHANCES[0] = new MonsterChance[] {
                new MonsterChance(ActorTypes.getByName("Feegle"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Feegle Archer"), 1),
                new MonsterChance(ActorTypes.getByName("Squal"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Skeletal Mage"), 1),
                new MonsterChance(ActorTypes.getByName("Imp"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Imp Mage"), 1+random.nextInt(5)),};
            CHANCES[1] = new MonsterChance[] {
                new MonsterChance(ActorTypes.getByName("Feegle"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Feegle Archer"), 1),};
            CHANCES[2] = new MonsterChance[] {
                new MonsterChance(ActorTypes.getByName("Feegle"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Feegle Archer"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Squal"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Skeletal Mage"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Imp"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Imp Mage"), 1+random.nextInt(5)),};
            CHANCES[3] = new MonsterChance[] {
                new MonsterChance(ActorTypes.getByName("Feegle"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Feegle Archer"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Taffyne"), 3+random.nextInt(5)),};
            CHANCES[4] = new MonsterChance[] {
                new MonsterChance(ActorTypes.getByName("Centaur"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Taffyne"), 3+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Imp Mage"), 1+random.nextInt(5)),};
            CHANCES[5] = new MonsterChance[] {
                new MonsterChance(ActorTypes.getByName("Minotaur"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Bogie Giant"), 3+random.nextInt(5)),};
            CHANCES[6] = new MonsterChance[] {
                new MonsterChance(ActorTypes.getByName("Imp"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("White Imp"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Frost Skull"), 1+random.nextInt(5)),};
            CHANCES[7] = new MonsterChance[] {
                new MonsterChance(ActorTypes.getByName("Feegle"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Feegle Archer"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Undead Dwarf"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Dwarf Zombie"), 1+random.nextInt(5)),};
            CHANCES[8] = new MonsterChance[] {
                new MonsterChance(ActorTypes.getByName("Skeleton King"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Undead Dwarf"), 1+random.nextInt(5)),
                new MonsterChance(ActorTypes.getByName("Dwarf Zombie"), 1+random.nextInt(5)),};
            CHANCES[9] = new MonsterChance[] {
                new MonsterChance(ActorTypes.getByName("Skeletal Mage"), 1),
                new MonsterChance(ActorTypes.getByName("Goblin Mage"), 1),
                new MonsterChance(ActorTypes.getByName("White Imp"), 1+random.nextInt(5)),};
        }
        
        String legend = null;
        // Indices 0, 5, 10 and so on get a legend. Because nextInt(5) returns 0 to 4, every case
        // is covered and legend is never left null here. All other indices pass null.
        if ((index % 5) == 0) {
            switch (random.nextInt(5)) {
                case 0: legend = "Giant Scorpion"; break;
                case 1: legend = "Red Dragon"; break;
                case 2: legend = "Dark Lord"; break;
                case 3: legend = "Frost Demon"; break;
                case 4: legend = "Green Dragon"; break;
            }
        }
        
        // nextInt(10) returns 0 to 9, one value for each table slot. The mix does not depend on
        // index, so level 1 can draw the same row as level 50.
        MonsterChance[] chances = CHANCES[random.nextInt(10)];
        // generate items
        ChestConfig chests = new ChestConfig(1, 5, 10);

        // The chest odds are made new on each call. In the order the Levels loader uses, they are
        // 1 to 5 items with a trap chance of 10, and each item's weight is rolled again each time.
        // Most items drop a quantity of exactly 1.
        chests.addChance(new ItemChance(ItemTypes.getByName("Orange Potion"), 1+random.nextInt(5), "", 1, 1));
        chests.addChance(new ItemChance(ItemTypes.getByName("Turq Potion"), 1+random.nextInt(5), "", 1, 1));
        chests.addChance(new ItemChance(ItemTypes.getByName("Town Portal"), 1+random.nextInt(5), "", 1, 1));
        chests.addChance(new ItemChance(ItemTypes.getByName("Trap"), 1+random.nextInt(5), "", 1, 1));
        // Gold has a higher weight range, 3 to 7, and a quantity of 100 to 200 per drop.
        chests.addChance(new ItemChance(ItemTypes.getByName("Gold"), 3+random.nextInt(5), "", 100, 200));
        
        // The ID joins id and index, so "crypt" with 12 gives "crypt12". The tileset cycles 0, 8,
        // 16 as index rises; for example, index 4 gives 4 % 3 = 1, times 8 = 8. Reading the
        // arguments in the Levels loader's order, key is true, ref is empty and the last flag,
        // locked, is true one time in 15.
        MapStats stats = new MapStats("" + id + index, 
                                "", true, 
                                legend,
                                // chests
                                5, 
                                // tileset
                                (index % 3) * 8, 
                                // width
                                40, 
                                // height
                                40, 
                                // rooms
                                25, 
                                // min monsters 
                                1, 
                                // max monsters
                                4, 
                                // monster chances
                                chances, 
                                // chest info
                                chests,
                                // crack chance
                                10,
                                // aggro chance
                                10,
                                (random.nextInt(15) == 0));
        
        return stats;
    }

    /**
     * Add some random chosen finds to the level
     * 
     * @param map The map to liiter
     */
    public static void addRandomFinds(Map map) {
        Random random = new Random();
        
        // Every actor on the map is visited. Only actors that are not objects and are evil can
        // receive a find.
        for (int i=0;i<map.getActorCount();i++) {
            Actor actor = map.getActor(i);
            
            if (!actor.isObject()) {
                if (actor.isEvil()) {
                    // Each qualifying actor has a 1 in 30 chance. The coin flip below then splits
                    // that, so a dig find and a fish find each come out at about 1 in 60 per
                    // actor.
                    if (random.nextInt(30) == 0) {
                        Inventory invent = actor.getInvent();
                        if (random.nextInt(2) == 0) {
                            // The find is put in the actor's own inventory.
                            invent.addItem(new Item(ItemTypes.getRandomFind("dig")));
                        } else {
                            invent.addItem(new Item(ItemTypes.getRandomFind("fish")));
                        }
                    }
                }
            }
        }
    }
}
