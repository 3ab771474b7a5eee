package org.newdawn.touchquest.data.common;

import java.util.ArrayList;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.game.StockItem;

/**
 * The type of item once it has been instantiated by the game. This contains
 * the specific attributes that the described items have.
 */
public class ItemType implements StockItem {

    /** The name of the item */
    private String name;
    /** The icon that represetns the item */
    private int icon;
    /** The description of the item that the user will see */
    private String desc;
    /** True if the user can "use" this item */
    private boolean use;
    /** True if the user can destroy this item */
    private boolean destroy;
    /** The level required to equip this item */
    private int level;
    /** True if this can be equiped */
    private boolean equip;
    /** The name of the slot this item can be equiped in */
    private String slot;
    /** True if this weapon can be thrown */
    private boolean ranged;
    /** The class of character that this is the ideal weapon/spell for */
    private String idealClass;
    /** The charge requried to use this item (spells only) */
    private int charge;
    /** The attack modifier given by this item */
    private int attackMod;
    /** The defenc emodifier given by this item */
    private int defenceMod;
    /** The ID for the projectile that will be fired by this item */
    private int projectile;
    /** The cost of this item in the store */
    private int cost;
    /** True if we should save this item as part of the players inventory */
    private boolean saves;
    /** True if we should allow these types of items to stack in the inventory */
    private boolean stacks;
    /** The chance of the use of this item failing */
    private int failChance;
    /** The cost type for this item (actually used by items in stores) */
    private String sellType;
    /** The ID of the spell (if this item is un use()'d) */
    private int spellIndex = -1;
    /** The ID of the skill (if this item is un use()'d) */
    private int skillIndex = -1;
    /** The ID of this item type */
    private int id;
    /** The speed modifier for this item */
    private int speedMod;

    /** The magic resistence provided to the wearer */
    private int resist;

    /** The actions associated with this item */
    private ArrayList<Action> actions = new ArrayList<Action>();
    /** The modifiers associated with this item */
    private ArrayList<Modifier> mods = new ArrayList<Modifier>();

    /** The base damage associated with this item (if any) */
    private int baseDamage;

    /** True if we should count this item as ammo */
    private boolean ammo;

    /**
     * Create a new placeholder item
     *
     * @param skillIndex The index of the skill to use
     * @param spellIndex The index of the spell to use
     */
    public ItemType(int skillIndex, int spellIndex) {
        // Placeholder for an empty spell or skill slot. Only the two indexes and the display
        // defaults are set; id stays 0, and slot, ideal class and sell type stay null.
        this.skillIndex = skillIndex;
        this.spellIndex = spellIndex;

        saves = true;
        equip = false;
        use = false;
        destroy = false;
        icon = 255;
        name = "Unknown";
        desc = "An unknown item";
    }

    /**
     * Create a new item type
     *
     * @param name The name of the item
     * @param id The ID of the item
     * @param icon The icon that represetns the item
     * @param desc The description of the item that the user will see
     */
    public ItemType(String name, int id, int icon, String desc) {
        this.name = name;
        this.id = id;
        this.icon = icon;
        this.desc = desc;

        // Types built this way can be used and saved by default, while equip, destroy and stacking
        // stay false.
        use = true;
        saves = true;

        if (desc == null) {
            this.desc = "";
        }
        // These fields are not parameters here, so the checks always replace their null default
        // with an empty string. The class checks below read an empty string as no restriction.
        if (sellType == null) {
            sellType = "";
        }
        if (idealClass == null) {
            idealClass = "";
        }
        if (slot == null) {
            slot = "";
        }
    }

    /**
     * Create a new item type
     *
     * @param name The name of the item
     * @param id The ID to give to the item type
     * @param icon The icon that represetns the item
     * @param desc The description of the item that the user will see
     * @param use True if the user can "use" this item
     * @param destroy True if the user can destroy this item
     * @param equip True if this can be equiped
     * @param level The level required to equip this item
     * @param slot The name of the slot this item can be equiped in
     * @param ranged True if this weapon can be thrown
     * @param idealClass The class of character that this is the ideal
     * weapon/spell for
     * @param charge The charge requried to use this item (spells only)
     * @param attackMod The attack modifier given by this item
     * @param defenceMod The defenc emodifier given by this item
     * @param projectile The ID for the projectile that will be fired by this
     * item
     * @param cost The cost of this item in the store
     * @param saves True if we should save this item as part of the players
     * inventory
     * @param stacks True if we should allow these types of items to stack in
     * the inventory
     * @param failChance The chance of the use of this item failing
     * @param sellType The cost type for this item (actually used by items in
     * stores)
     * @param speedMod The speed modifier for this item
     * @param ammo True if this item should count as ammo
     * @param resist The magic resistence this item provides
     * @param baseDamage The base damage this item inflicts
     */
    public ItemType(String name, int id, int icon, String desc, boolean use, boolean destroy,
            boolean equip, int level, String slot, boolean ranged, String idealClass, int charge,
            int attackMod, int defenceMod, int projectile, int cost, boolean saves, boolean stacks,
            int failChance, String sellType, int speedMod, boolean ammo, int resist, int baseDamage) {
        this.name = name;
        this.id = id;
        this.speedMod = speedMod;
        this.icon = icon;
        this.desc = desc;
        this.use = use;
        this.destroy = destroy;
        this.equip = equip;
        this.level = level;
        this.slot = slot;
        this.ranged = ranged;
        this.idealClass = idealClass;
        this.charge = charge;
        this.attackMod = attackMod;
        this.defenceMod = defenceMod;
        this.projectile = projectile;
        this.cost = cost;
        this.saves = saves;
        this.stacks = stacks;
        this.failChance = failChance;
        this.sellType = sellType;
        this.ammo = ammo;
        this.resist = resist;
        this.baseDamage = baseDamage;

        // The parameters are tested but the fields are written, so these checks must run after the
        // assignments above. With this constructor, getDescription, getSlot, getIdealClass and
        // getSellType never return null.
        if (desc == null) {
            this.desc = "";
        }
        if (sellType == null) {
            this.sellType = "";
        }
        if (idealClass == null) {
            this.idealClass = "";
        }
        if (slot == null) {
            this.slot = "";
        }
    }

    /**
     * Get the index of the skill to be executed on use (or -1)
     *
     * @return The index of the skill to be cast
     */
    public int getSkillIndex() {
        return skillIndex;
    }

    /**
     * Get the index of the spell to be cast on use (or -1)
     *
     * @return The index of the spell to be cast
     */
    public int getSpellIndex() {
        return spellIndex;
    }

    /**
     * Set whether the user can destroy this item or not
     *
     * @param destroyable True if the use can destroy this item
     */
    public void setDestroyable(boolean destroyable) {
        destroy = destroyable;
    }

    /**
     * Get the base damage of this item
     *
     * @return The base damage of this item
     */
    public int getBaseDamage() {
        return baseDamage;
    }

    /**
     * Get the magic resistence provided to the wearer
     *
     * @return The magic resistence provided to the wearer
     */
    public int getMagicResistence() {
        return resist;
    }
    
    /**
     * Get the ID of this item type
     * 
     * @return The ID of this item type
     */
    public int getID() {
        return id;
    }

    /**
     * Get the speed modifier for this item
     * 
     * @return The speed modifier for this item
     */
    public int getSpeedMod() {
        return speedMod;
    }

    /**
     * True if this item should stack
     * 
     * @return True if this item should stack
     */
    public boolean shouldStack() {
        return stacks;
    }

    /**
     * The amount of changre used up using this item
     * 
     * @return The amount of charge use up by this item
     */
    public int getChargeUsage() {
        return charge;
    }

    /**
     * Get the idea class for this item
     * 
     * @return The id ideal class for this item
     */
    public String getIdealClass() {
        return idealClass;
    }

    /**
     * Check if this can be used as a ranged weapon
     * 
     * @return True if this item can be used as a ranged weapon
     */
    public boolean isRanged() {
        return ranged;
    }

    /**
     * Get the name of the slot this item can be equiped in
     * 
     * @return The name of the slot this item can be equiped in
     */
    public String getSlot() {
        return slot;
    }

    /**
     * Get the level required to use this iteMem
     * 
     * @return The level required to use this item
     */
    public int getLevel() {
        return level;
    }

    /**
     * Check if this item can be equiped or not
     * 
     * @return True if this is a equipable item
     */
    public boolean canEquip() {
        return equip;
    }

    /**
     * Add be effect modifier to this item
     * 
     * @param mod be effect modifier to this item
     */
    public void addModifier(Modifier mod) {
        // Modifiers keep their insertion order, and duplicates are each counted by getMods.
        mods.add(mod);
    }

    /**
     * Get the modifiers associated with this type of item
     * 
     * @return The modifiers associated with this type of item
     */
    public ArrayList<Modifier> getMods() {
        // Returns the internal list itself, so a caller that changes it changes this type.
        return mods;
    }

    /**
     * Add an action associated with this type of item
     * 
     * @param action The action to be associated
     */
    public void addAction(Action action) {
        actions.add(action);
    }

    /**
     * Apply the actions/modifiers associated with this item to the given player
     * 
     * @param model The model in which this item is operating
     * @param player The player that this item is effecting
     */
    public void apply(Model model, Actor player) {
        // Actions run in the order they were added; with none, the player is left unchanged.
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).apply(model, player);
        }
    }

    /**
     * Get the player readable description of this item
     * 
     * @return The description of this item
     */
    public String getDescription() {
        return desc;
    }

    /**
     * Check if this item can be use directly off the map (e.g. potions, scrolls)
     * 
     * @return True if this item can be used
     */
    public boolean canUse() {
        return use;
    }

    /**
     * Get the name of this item
     * 
     * @return Get the name of this item
     */
    public String getName() {
        return name;
    }

    /**
     * Get the icon that represents this item
     * 
     * @return The icon that represents this item
     */
    public int getIcon() {
        return icon;
    }

    /**
     * Check if we should allow this item to be destroyed
     * 
     * @return True if we should allow this item to be destroyed
     */
    public boolean canDestroy() {
        return destroy;
    }

    /**
     * Check if this is an item a player of the given class can use
     * as a secondary class
     * 
     * @param player The player to check
     * @return True if the player's secondary class matches this item
     */
    public boolean isSecondaryClass(Actor player) {
        // An empty ideal class puts no restriction on the item, so any player passes.
        if (idealClass.length() == 0) {
            return true;
        }

        return player.isSecondaryClass(idealClass);
    }

    /**
     * Check if this is an item a player of the given class can use
     *
     * @param player The player to check
     * @return True if this is an item a player of the given class can use
     */
    public boolean isIdealClass(Actor player) {
        // Empty means the item suits any class; otherwise the player's class list must contain it.
        if (idealClass.length() == 0) {
            return true;
        }

        return player.isInList(idealClass);
    }

    /**
     * Get the attack modifier given by this weapon. If there are any
     * modifiers against the target (e.g. opposing kingdoms) this will
     * have an effect
     * 
     * @param attacking The target being attacked
     * @return The attack modifier for this item
     */
    public int getAttackMod(Actor attacking) {
        // Modifiers whose kingdom matches the target's are added to the base value. With attackMod
        // 2 and matching "atk" modifiers of 3 and -1, the result is 4. A null target gives 2.
        int result = attackMod;
        if (attacking != null) {
            result += getMods(attacking.getType().getKingdom(), "atk");
        }

        return result;
    }

    /**
     * Get the defence modifier for this item
     * 
     * @param attacking The attaker for which the defence might be relative
     * @return The defence modifier for this item
     */
    public int getDefenceMod(Actor attacking) {
        // Same scheme as getAttackMod, using "def" modifiers against the attacker's kingdom. A
        // null attacker gives the base value only.
        int result = defenceMod;
        if (attacking != null) {
            result += getMods(attacking.getType().getKingdom(), "def");
        }

        return result;
    }

    /**
     * Get the ID of the projectile to be fired
     * 
     * @return The ID of the projectile to be fired
     */
    public int getProjectile() {
        return projectile;
    }

    /**
     * Get the cost in the store of this item
     * 
     * @return The cost in the store of this item
     */
    public int getCost() {
        return cost;
    }

    /**
     * Check if we should save this item in the game
     * 
     * @return True if we should save this item
     */
    public boolean shouldSave() {
        return saves;
    }

    /**
     * True if this item has actions associated
     * 
     * @return True if this item has actions associated
     */
    public boolean hasActions() {
        return actions.size() > 0;
    }

    /**
     * Get the fail change of this item (if any). Only relative to
     * items executed out of the skill set
     * 
     * @return The chance of this item failing
     */
    public int getFailChance() {
        return failChance;
    }

    /**
     * Get the type of currency used in transactions with this item
     * 
     * @return The type of currency used
     */
    public String getSellType() {
        return sellType;
    }

    /**
     * Check if this item has a certain type of modifier associated
     * 
     * @param type The type/id of the modifier
     * @param value The value to check for
     * @return True if there is a matching modifier
     */
    boolean hasMod(String type, int value) {
        // Stops at the first matching modifier, so an item with no modifiers never matches.
        for (int i = 0; i < mods.size(); i++) {
            Modifier mod = mods.get(i);

            if (mod.is(type, value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the modifications to a particular set of stats
     * 
     * @param type The kingdom the modifiers apply to
     * @param attr The name of the stat (e.g. 'atk' or 'def')
     * @return The combined modification to this states
     */
    private int getMods(String type, String attr) {
        // Sums every modifier that applies. A result of zero can also come from modifiers that
        // cancel out.
        int result = 0;

        for (int i = 0; i < mods.size(); i++) {
            Modifier mod = mods.get(i);
            if (mod.applys(type, attr)) {
                result += mod.getAmount();
            }
        }

        return result;
    }

    /**
     * Check if we should allow this item to be used in the context of ammo
     * 
     * @return True if we should allow this item to be used as ammo
     */
    public boolean isAmmo() {
        return ammo;
    }

    /**
     * Check if this item is valid to be used by player now
     * 
     * @param player The player doing the using
     * @return True if the item is valid
     */
    public boolean isValidNow(Actor player) {
        /*
         * This method will check is a combat item is valid now, it's based on names
         * right now but that could get tricky.
         */
        if (name.equals("Attack Elixir")) {
            // Elixirs are recognised by exact name. Use is refused once the current dice are 3 or
            // more above the actor type's base: with base 4, use is allowed at 6 but not at 7.
            if (player.getStats().getAttackDice() >= player.getType().getStats().getAttackDice() + Action.ALLOWED_GAIN) {
                return false;
            }
        }
        if (name.equals("Defence Elixir")) {
            // Same limit for defence dice: three above the type's base.
            if (player.getStats().getDefenceDice() >= player.getType().getStats().getDefenceDice() + Action.ALLOWED_GAIN) {
                return false;
            }
        }

        return true;
    }

    /**
     * Build a description of attributes (really just used in the editor)
     * 
     * @return A description of this items attributes
     */
    public String describe() {
        return "[L: " + level + " A:" + attackMod + " D: " + defenceMod + "]";
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "[ItemType " + name + "]";
    }

    /**
     * @see org.newdawn.touchquest.game.StockItem#showsQuantity()
     */
    @Override
    public boolean showsQuantity() {
        // Item types always show a quantity and never a level in stock listings.
        return true;
    }

    /**
     * @see org.newdawn.touchquest.game.StockItem#showsLevel()
     */
    @Override
    public boolean showsLevel() {
        return false;
    }

    /**
     * @see org.newdawn.touchquest.game.StockItem#getRequiredLevel()
     */
    public int getRequiredLevel() {
        // Same value as getLevel, exposed through the StockItem interface.
        return level;
    }

    /**
     * @see org.newdawn.touchquest.game.StockItem#getTarget()
     */
    public Actor getTarget() {
        // Item types carry no target, so this is always null.
        return null;
    }
}
