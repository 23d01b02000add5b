// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), because it is not
// served; only the members the app calls.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A field or getter/setter marked with this is skipped when mapping objects both ways. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Exclude {
}
