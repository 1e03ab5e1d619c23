// Stand-in for Firebase Cloud Firestore (com.google.firebase:firebase-firestore), which cannot be had
// here. Documents live in memory in this process; only the members the app and its tests call are
// here. Nothing in it changes a document by itself: a payment request stays "pending" until a
// caller (a test) sets it to "approved" or "rejected".
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import kotlin.random.Random

class FirebaseFirestore private constructor() {

    // Keyed by "collection/id".
    private val documents = LinkedHashMap<String, Map<String, Any?>>()
    private val listeners = HashMap<String, MutableList<EventListener<DocumentSnapshot>>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    /** Stores the document, then tells its listeners on the calling thread. */
    internal fun write(ref: DocumentReference, data: Map<String, Any?>) {
        val snapshot = DocumentSnapshot(ref.id, data.toMap())
        val toTell = synchronized(this) {
            documents[ref.path] = snapshot.data
            listeners[ref.path].orEmpty().toList()
        }
        toTell.forEach { it.onEvent(snapshot, null) }
    }

    /** As Firestore does, a new listener gets the current snapshot at once when the document exists. */
    internal fun listen(ref: DocumentReference, listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        val current = synchronized(this) {
            listeners.getOrPut(ref.path) { mutableListOf() }.add(listener)
            documents[ref.path]
        }
        if (current != null) listener.onEvent(DocumentSnapshot(ref.id, current), null)
        return ListenerRegistration { synchronized(this) { listeners[ref.path]?.remove(listener) } }
    }

    internal fun query(collectionPath: String): QuerySnapshot = synchronized(this) {
        QuerySnapshot(
            documents.filterKeys { it.substringBeforeLast('/') == collectionPath }
                .map { (path, data) -> DocumentSnapshot(path.substringAfterLast('/'), data) }
        )
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collectionPath: String
) {
    /** A new document with a random 20-character id, as Firestore makes them. */
    fun document(): DocumentReference = document((1..20).map { ID_CHARS[Random.nextInt(ID_CHARS.length)] }.joinToString(""))

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, collectionPath, documentPath)

    /** The collection's documents as they are now; the Task is already complete. */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(firestore.query(collectionPath))

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    collectionPath: String,
    val id: String
) {
    internal val path = "$collectionPath/$id"

    /** Replaces the document; the returned Task is already complete. */
    fun set(data: Map<String, Any?>): Task<Void> {
        firestore.write(this, data)
        return Tasks.forResult(null)
    }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen(this, listener)
}

class DocumentSnapshot internal constructor(val id: String, internal val data: Map<String, Any?>) {
    fun getString(field: String): String? = data[field] as String?
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)
