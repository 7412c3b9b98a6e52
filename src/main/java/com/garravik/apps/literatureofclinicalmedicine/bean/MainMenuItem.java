/*
 * Declares MainMenuItem as an empty public class with no fields or methods.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

public class MainMenuItem {
}
