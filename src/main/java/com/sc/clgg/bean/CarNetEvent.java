package com.sc.clgg.bean;

/** Sticky EventBus event: open the car-networking (home) tab. */
public class CarNetEvent {
}
