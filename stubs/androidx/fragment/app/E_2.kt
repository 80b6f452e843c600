// Stand-in for an AndroidX activity-result contract, chosen by its int:
// 1 requests permissions, 2 starts an activity for its result; 3 and 4 are only registered.
package androidx.fragment.app

class E_2(val mode: Int)
