// Stand-in for com.google.firebase.database.GenericTypeIndicator (Firebase Realtime Database, not
// served here): geofire-android subclasses it to read a location as Map<String, Object>.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
