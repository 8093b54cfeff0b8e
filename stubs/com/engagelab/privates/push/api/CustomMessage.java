// Stand-in for the EngageLab MTPush SDK (a push service, not rebuilt): a type the app passes on.
package com.engagelab.privates.push.api;

public class CustomMessage {
}
