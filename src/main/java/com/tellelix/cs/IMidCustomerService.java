package com.tellelix.cs;

/**
 * 客服
 */
public interface IMidCustomerService {
}
