package org.newdawn.touchquest.data.common;

/**
 * A definition of a skill
 * 
 */
public class SkillRecord {
	/** The skill itself */
	private ItemType skill;
	/** The index of the skill */
	private int index;
	/** The teacher */
	private String teacher;
	/** The classes that can use this skill */
	private String classes;
	/** THe description of the skill */
	private String description;
	/** The name of the advanced class */
	private String advClass;
	
	/**
	 * Create a new definition
	 * 
	 * @param index The index of the skill
	 * @param skill The skill itself
	 * @param teacher A description of the teacher location
	 * @param classes The list of classes that require this skill
	 * @param description The description
	 * @param advClass The advanced class thats requires this skill
	 */
	public SkillRecord(int index, ItemType skill, String teacher, String classes, String description, String advClass) {
		this.index = index;
		this.skill = skill;
		this.teacher = teacher;
		this.classes = classes;
		this.description = description;
		this.advClass = advClass;
	}
	
	/**
	 * Get the details of this record
	 * 
	 * @return The details of this record
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Get the index of this skill
	 * 
	 * @return The index of the skill
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * Get the skill
	 * 
	 * @return The skill
	 */
	public ItemType getSkill() {
		return skill;
	}

	/**
	 * The description of the teacher
	 * 
	 * @return The description of the teacher
	 */
	public String getTrainer() {
		return teacher;
	}
	
	/**
	 * Check if this skill is valid for a given actor, this will
	 * not take the actors level into account
	 * 
	 * @param actor The actor to check
	 * @return True if this skill is valid for this character
	 */
	public boolean validForClass(Actor actor) {
		// A set advClass replaces the class list. Only an actor whose lower-cased type name equals
		// advClass qualifies, so advClass must be held in lower case. Level is ignored here.
		if ((advClass != null) && (advClass.length() > 0)) {
			if (actor.getTypeName().toLowerCase().equals(advClass)) {
				return true;
			}
		} else {
			if (actor.isInList(classes)) {
				return true;
			}
			if (actor.isSecondaryClass(classes)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Check if this skill is valid for a given actor
	 * 
	 * @param actor The actor to check
	 * @return True if this skill is valid for this character
	 */
	public boolean validFor(Actor actor) {
		// This applies the same class rules as validForClass, adding the level requirement.
		if ((advClass != null) && (advClass.length() > 0)) {
			if (actor.getTypeName().toLowerCase().equals(advClass)) {
				if (skill.getLevel() <= actor.getStats().getLevel()) {
					return true;
				}
			}
		} else {
			if (actor.isInList(classes)) {
				if (skill.getLevel() <= actor.getStats().getLevel()) {
					return true;
				}
			}
			// Secondary classes need 50 more levels, so a level 10 skill needs actor level 60.
			if (actor.isSecondaryClass(classes)) {
				if (skill.getLevel() <= actor.getStats().getLevel()-50) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Get the class that requires this skill
	 * 
	 * @return The class that requires this skill
	 */
	public String getRequiredClass() {
		return classes;
	}

	/**
	 * Get the required level of this actor for this skill
	 * 
	 * @param actor The actor whose required level is being queried
	 * @return The required level (100000 if out of reach)
	 */
	public int getLevel(Actor actor) {
		// This uses the same thresholds as validFor but does not look at advClass. The value
		// 100000 stands for a level out of reach.
		if (actor.isInList(classes)) {
			return skill.getLevel();
		}
		if (actor.isSecondaryClass(classes)) {
			return skill.getLevel() + 50;
		}
		
		return 100000;
	}
}
