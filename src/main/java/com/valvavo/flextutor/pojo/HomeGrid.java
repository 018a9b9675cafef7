/*
 * Holds one private title, with no constructor, accessors or other members.
 */
package com.valvavo.flextutor.pojo;

public class HomeGrid {

    private String title;
}
