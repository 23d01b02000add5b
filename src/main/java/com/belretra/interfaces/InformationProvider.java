/*
 * Contract of parameterless actions, one per information entry such as locations, contact, links,
 * terms and about.
 */
package com.belretra.interfaces;

public interface InformationProvider {

    void locations();

    void call();

    void mail();

    void links();

    void websites();

    void socials();

    void webshop();

    void terms();

    void about();

}
