/*
 * Empty class with no fields or methods; instances carry no state.
 */
package com.elviro.model;

public class MemberUserArray {
}
