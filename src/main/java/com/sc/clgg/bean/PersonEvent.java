package com.sc.clgg.bean;

/** Sticky EventBus event: open the user tab. */
public class PersonEvent {
}
