package org.newdawn.touchquest.data;

/**
 * The type of view the model is being shown in, passed to TouchQuest.viewChanged
 * 
 */
public enum ViewType {
}
