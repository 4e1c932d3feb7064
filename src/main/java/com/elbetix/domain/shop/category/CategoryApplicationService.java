/*
 * Spring service bean for shop categories; it declares no fields or methods.
 */
package com.elbetix.domain.shop.category;

import org.springframework.stereotype.Service;

@Service
public class CategoryApplicationService {
}
