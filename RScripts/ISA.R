# Biclustering by the iterative signature algorithm (ISA), in base R: nothing to install.
# Arguments: the input matrix file (tab-delimited numbers, one gene a row, one condition a column,
# NA where missing) and the output file. Each output line is one bicluster: its robustness score,
# its genes and its conditions (0-based indices, comma-separated), tab-separated.
args <- commandArgs(trailingOnly = TRUE)
data <- as.matrix(read.table(args[1], sep = "\t", colClasses = "numeric"))
thrGenes <- c(2, 2.5, 3)
thrConds <- c(1.5, 2, 2.5)
set.seed(1)
seeds <- matrix(as.numeric(runif(nrow(data) * 100) < 0.1), nrow(data))

# Each row (or column) to zero mean and unit deviation; missing and constant values become 0.
zrows <- function(m) {
	z <- (m - rowMeans(m, na.rm = TRUE)) / apply(m, 1, sd, na.rm = TRUE)
	z[!is.finite(z)] <- 0
	z
}

# Keeps the scores whose z-score is beyond the threshold; each column to unit length.
cut <- function(x, thr) {
	z <- scale(x)
	x[!is.finite(z) | abs(z) <= thr] <- 0
	len <- sqrt(colSums(x^2))
	len[len == 0] <- 1
	sweep(x, 2, len, "/")
}

# Iterates from the seeds to fixed points: condition scores from the gene-normalized matrix
# (er), gene scores from the condition-normalized one (ec). Keeps the non-empty converged ones,
# with their robustness g'.ec.c.
isa <- function(er, ec, tg, tc) {
	g <- seeds
	for (i in 1:100) {
		cs <- cut(crossprod(er, g), tc)
		g2 <- cut(ec %*% cs, tg)
		conv <- colSums(abs(g2 - g)) < 1e-4
		g <- g2
		if (all(conv)) break
	}
	cs <- cut(crossprod(er, g), tc)
	keep <- conv & colSums(g != 0) > 0 & colSums(cs != 0) > 0
	g <- g[, keep, drop = FALSE]
	cs <- cs[, keep, drop = FALSE]
	list(g = g, c = cs, rob = colSums(g * (ec %*% cs)))
}

er <- zrows(data)
ec <- t(zrows(t(data)))
scr <- t(apply(data, 1, sample))
ers <- zrows(scr)
ecs <- t(zrows(t(scr)))
mods <- list()
for (tg in thrGenes) {
	for (tc in thrConds) {
		# A module counts only when it is more robust than any found on the row-scrambled data.
		res <- isa(er, ec, tg, tc)
		maxScr <- max(c(-Inf, isa(ers, ecs, tg, tc)$rob))
		ok <- which(res$rob > maxScr)
		cat("Thresholds", tg, "(genes)", tc, "(conditions):", length(ok), "fixed points\n")
		for (k in ok) {
			mods[[length(mods) + 1]] <- list(g = res$g[, k], c = res$c[, k], rob = res$rob[k])
		}
	}
}

# Merges into a more robust bicluster each one that shares over half its genes and over half its
# conditions with it.
kept <- list()
for (m in mods[order(-vapply(mods, function(x) x$rob, 0))]) {
	same <- function(k) sum(k$g != 0 & m$g != 0) > sum(m$g != 0) / 2 &&
		sum(k$c != 0 & m$c != 0) > sum(m$c != 0) / 2
	if (!any(vapply(kept, same, TRUE))) {
		kept[[length(kept) + 1]] <- m
	}
}
cat("ISA:", length(kept), "biclusters\n")
lines <- vapply(kept, function(m) paste(m$rob, paste(which(m$g != 0) - 1, collapse = ","),
	paste(which(m$c != 0) - 1, collapse = ","), sep = "\t"), "")
writeLines(lines, args[2])
